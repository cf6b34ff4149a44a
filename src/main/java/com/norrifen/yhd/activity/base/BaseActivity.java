/*
 * Base screen that locks portrait orientation, keeps the activity as its own context and registers
 * it with CustomApplication on create. It removes that registration on destroy. The short toast
 * helpers and the intent2Activity overloads all work through mContext, so subclasses must call
 * super.onCreate before using them. Every navigation overload funnels into a full version that
 * puts an optional Bundle under the extra key "data".
 */
package com.norrifen.yhd.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.norrifen.yhd.application.CustomApplication;

public class BaseActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the subclass builds its views, so every screen extending this class is
		// fixed to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// mContext is set only here, so showToast and intent2Activity depend on onCreate having
		// run.
		mContext = BaseActivity.this;
		// Paired with removeActivity in onDestroy, so the application holds only activities that
		// have not been destroyed.
		CustomApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomApplication.getInstance().removeActivity(this);
	}

	protected void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int strID) {
		Toast.makeText(mContext, strID, Toast.LENGTH_SHORT).show();
	}

	/* start next Activity */
	protected void intent2Activity(Class<?> clzz) {
		intent2Activity(clzz, null, false);
	}

	protected void intent2Activity(Class<?> clzz,
			boolean isFinish) {
		intent2Activity(clzz, null, isFinish);
	}

	protected void intent2Activity(Class<?> clzz,
			Bundle data) {
		intent2Activity(clzz, data, false);
	}

	/**
	 * Callers that read the Bundle must look it up under "data". When isFinish is true, this
	 * activity is finished after the next one has been started.
	 */
	protected void intent2Activity(Class<?> clzz,
			Bundle data, boolean isFinish) {
		Intent it = new Intent(mContext, clzz);
		// A null Bundle adds no extra at all, so the receiver finds no "data" key rather than an
		// empty Bundle.
		if (null != data) {
			it.putExtra("data", data);
		}
		startActivity(it);

		if (isFinish) {
			finish();
		}
	}

	/* start next Activity for result */
	protected void intent2ActivityForResult(
			Class<?> clzz, int requestCode) {
		intent2ActivityForResult(clzz, requestCode, null);
	}

	/**
	 * Same "data" extra convention as intent2Activity; the result arrives in this activity's
	 * onActivityResult with the given requestCode.
	 */
	protected void intent2ActivityForResult(
			Class<?> clzz, int requestCode,
			Bundle data) {
		Intent it = new Intent(mContext, clzz);
		if (null != data) {
			it.putExtra("data", data);
		}
		startActivityForResult(it, requestCode);
	}

}
