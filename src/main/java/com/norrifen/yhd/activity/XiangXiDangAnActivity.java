/*
 * Shows a doctor's profile passed in through the launching intent and lets the user change the
 * avatar, the experience text and the age in separate child screens. onCreate runs initVariables,
 * initViews, initListeners and bindData in that order, so views are found before listeners and
 * data are attached to them. Each child screen answers through onActivityResult, which writes the
 * change into the shared modelDoctor, stores it with DBUtils and, for text and age, sends it to
 * the server through SMAsyncUtils. An upload flag on the model is 1 while a change is only local
 * and goes back to 0 once the server call reports back.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.model.ModelDoctor;
import com.norrifen.yhd.utils.BitmapUtil;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.WoDeImageUtils;
import com.norrifen.yhd.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

public class XiangXiDangAnActivity extends FrameActivity {

	private ImageView iv_zhang_hao_she_zhi_title_back;
	private RelativeLayout relayout_shang_chuan_tou_xiang;
	private RoundImageView iv_tou_xiang;
	private RelativeLayout relayout_nan_ling;
	private RelativeLayout relayout_experience;
	private TextView tvName;
	private TextView tvSex;
	private TextView tvAge;
	private TextView tvHospital;
	private TextView tvSection;
	private TextView tvTitle;

	/**
	 * Read from the "doctor" entry of the "data" bundle; it stays null when either is missing,
	 * because initVariables swallows the exception, and bindData then leaves every view untouched.
	 */
	private ModelDoctor modelDoctor;
	/**
	 * Request codes that onActivityResult uses to tell which child screen answered: avatar editor,
	 * experience text, and the age wheel.
	 */
	private final int REQUEST_SCTX = 100;
	private final int REQUEST_GRZL = 101;
	private final int REQUEST_NL = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xiang_xi_dang_an_acitivity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		try {
			modelDoctor = (ModelDoctor) getIntent().getBundleExtra("data").getSerializable("doctor");
		} catch (Exception e) {
		}
	}

	@Override
	public void initViews() {
		iv_zhang_hao_she_zhi_title_back = (ImageView) findViewById(R.id.iv_zhang_hao_she_zhi_title_back);
		relayout_shang_chuan_tou_xiang = (RelativeLayout) findViewById(R.id.relayout_shang_chuan_tou_xiang);
		iv_tou_xiang = (RoundImageView) findViewById(R.id.iv_tou_xiang);
		tvName = (TextView) findViewById(R.id.tv_name_value);
		tvSex = (TextView) findViewById(R.id.tv_sex_value);
		tvAge = (TextView) findViewById(R.id.tv_age_value);
		tvHospital = (TextView) findViewById(R.id.tv_hospital_value);
		tvSection = (TextView) findViewById(R.id.tv_section_value);
		tvTitle = (TextView) findViewById(R.id.tv_title_value);
		relayout_nan_ling = (RelativeLayout) findViewById(R.id.relayout_nan_ling);
		relayout_experience = (RelativeLayout) findViewById(R.id.relayout_experience);
	}

	@Override
	public void initListeners() {
		iv_zhang_hao_she_zhi_title_back.setOnClickListener(new CustomOnClickListener());
		relayout_shang_chuan_tou_xiang.setOnClickListener(new CustomOnClickListener());
		relayout_nan_ling.setOnClickListener(new CustomOnClickListener());
		relayout_experience.setOnClickListener(new CustomOnClickListener());
	}

	@Override
	public void bindData() {
		if (modelDoctor != null) {
			tvName.setText("" + modelDoctor.getName());
			// A null or empty sex shows a placeholder text instead of a blank field.
			tvSex.setText(modelDoctor.getSex() == null || "".equals(modelDoctor.getSex()) ? "未知" : modelDoctor.getSex());
			// An age of 0 or less shows a placeholder; otherwise the number gets the unit suffix,
			// so 35 becomes "35岁".
			tvAge.setText(modelDoctor.getAge() <= 0 ? "未填写" : modelDoctor.getAge()+"岁");
			tvHospital.setText("" + modelDoctor.getHospital());
			tvSection.setText("" + modelDoctor.getSection());
			tvTitle.setText("" + modelDoctor.getTitle());

			// One default icon covers the empty-URL, loading and failure states, so the avatar
			// slot is never blank; RGB_565 stores 2 bytes per pixel instead of 4, and both caches
			// are on so later visits can skip the network.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_man_icon)
					.showImageOnLoading(R.drawable.icon_man_icon).showImageOnFail(R.drawable.icon_man_icon)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
            imageLoader.displayImage(modelDoctor.getImgUrl(), iv_tou_xiang, options, new SimpleImageLoadingListener(){

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A new photo not yet uploaded keeps the local file; otherwise the loaded one replaces it.
                    if (modelDoctor.getImgIsUploadSuccess() == 0) {
                        WoDeImageUtils.saveWoDeImage2SDCard(loadedImage);
                    }
                }
                
            });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Avatar and experience results arrive with RESULT_OK, while the age wheel answers with
		// result code 1, so each branch checks its own result code.
		if (RESULT_OK == resultCode) {
			// 上传头像
			if (REQUEST_SCTX == requestCode) {
				// Missing extras make the next lines throw before anything is shown or stored, and
				// the swallowed exception leaves the view and the model as they were.
				try {
					Bundle extras = data.getExtras();
					Bitmap bitmap = (Bitmap) extras.getParcelable("photo");
					// The returned bitmap is rounded with radius 50 before it is shown and saved,
					// so the local file holds the rounded version.
					Bitmap roundedCornerBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 50);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					roundedCornerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					iv_tou_xiang.setImageBitmap(roundedCornerBitmap);
					// 存为本地头像并标记未上传，FragmentPage4 据此上传
					WoDeImageUtils.saveWoDeImage2SDCard(roundedCornerBitmap);
					// Flag 1 marks the avatar as saved locally but not yet on the server; it is
					// persisted right away so the pending state outlives this screen.
					modelDoctor.setImgIsUploadSuccess(1);
					DBUtils.updateDoctor2DB(modelDoctor);
				} catch (Exception e) {
				}
			} else if (REQUEST_GRZL == requestCode) {
				modelDoctor.setExperience(data.getStringExtra("zili"));
				// The flag is set to 1 and persisted before the network call, so a call that never
				// reports back leaves the record marked pending; the callback then resets it to 0
				// and persists again.
				modelDoctor.setIsUploadSuccess(1);
				DBUtils.updateDoctor2DB(modelDoctor);
				SMAsyncUtils.setDoctorInfo(mContext, modelDoctor, new SMAsyncUtils.SMAsyncCallBack() {

					@Override
					public void doCallBack() {
						modelDoctor.setIsUploadSuccess(0);
						DBUtils.updateDoctor2DB(modelDoctor);
					}
				});
			}
		} else if (1 == resultCode) {
			if (REQUEST_NL == requestCode) {
				try {
					// Parsing comes first, so a non-numeric value throws before the label or the
					// model changes.
					int value = Integer.parseInt(data.getStringExtra("value"));
					tvAge.setText(value+"岁");
					modelDoctor.setAge(value);
					modelDoctor.setIsUploadSuccess(1);
					DBUtils.updateDoctor2DB(modelDoctor);
					// Same pending-then-synced flag sequence as the experience branch.
					SMAsyncUtils.setDoctorInfo(mContext, modelDoctor, new SMAsyncUtils.SMAsyncCallBack() {

						@Override
						public void doCallBack() {
							modelDoctor.setIsUploadSuccess(0);
							DBUtils.updateDoctor2DB(modelDoctor);
						}
					});
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Page start and end use the same page name and are paired across onResume and onPause, so
		// each visit is timed once.
		MobclickAgent.onPageStart("P_myinfo_detailfile");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("P_myinfo_detailfile");
		super.onPause();
	}

	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_zhang_hao_she_zhi_title_back:
				finish();
				break;
			case R.id.relayout_shang_chuan_tou_xiang:
				MobclickAgent.onEvent(mContext, "P_myinfo_detailfile_headshot");
				// The editor's bitmap comes back under the "photo" extra with REQUEST_SCTX.
				intent2ActivityForResult(EditPersonPhotoActivity.class, REQUEST_SCTX);
				break;
			case R.id.relayout_experience:
				MobclickAgent.onEvent(mContext, "P_myinfo_detailfile_resume");
				Bundle bundle = new Bundle();
				// The current experience text is handed over under "zili", the same key the result
				// is read from.
				bundle.putString("zili", modelDoctor.getExperience());
				intent2ActivityForResult(GeRenZiLiActivity.class, REQUEST_GRZL, bundle);
				break;
			case R.id.relayout_nan_ling:
				Intent intent = new Intent(mContext, WheelViewActivity.class);
				// 设置界面话题
				intent.putExtra("title", "年龄");
				
				// The current label seeds the wheel: "35岁" gives 35, while a placeholder text
				// fails to parse and an out-of-range value such as 15 is replaced, both falling
				// back to 40.
				String inValue = tvAge.getText().toString().replace("岁", "");
				String initValue = "40";
				try {
					initValue = (Integer.parseInt(inValue)>=18 && Integer.parseInt(inValue)<=120 ? inValue:"40");
				} catch (Exception e) {
				}
				// 设置初始值
				intent.putExtra("initValue", initValue);
				//设置规则
				intent.putExtra("eatRule", 0);
				// The range and integer-only setting match the 18 to 120 check above, so the
				// initial value always lies inside the wheel's range.
				intent.putExtra("doserange", "18-120");
				intent.putExtra("isInt", 1);
				startActivityForResult(intent, REQUEST_NL);
				break;
			default:
				break;
			}
		}
	}
}
