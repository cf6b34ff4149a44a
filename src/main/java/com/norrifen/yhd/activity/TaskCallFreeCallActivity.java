/*
 * FreeCallActivity with the patient passed serialized in "data"; taskId is never set, so calls are
 * not counted.
 */
package com.norrifen.yhd.activity;

import com.norrifen.yhd.model.ModelPatient;

/**
 * 类描述: 拨打任务里拨打患者电话，患者由 Bundle "data" 的 "patient" 带来
 */
public class TaskCallFreeCallActivity extends FreeCallActivity {

	@Override
	public void initVariables() {
		patient = (ModelPatient) getIntent().getBundleExtra("data").getSerializable("patient");
	}

}
