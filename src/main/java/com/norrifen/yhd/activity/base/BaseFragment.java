/*
 * Base fragment that takes its context from the host activity in onCreate and offers the same
 * toast and navigation helpers as BaseActivity. A main-thread Handler passes every Message to
 * doMessage, which does nothing unless a subclass overrides it. The CreateViewAndHandlerInterface
 * hooks get empty bodies here, and this class never calls them itself.
 */
package com.norrifen.yhd.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment implements
		CreateViewAndHandlerInterface {
	protected View rootView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected Context mContext;

	@SuppressLint("HandlerLeak")
	protected Handler pHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			doMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is null until onCreate runs, so the toast and navigation helpers must not be
		// called before then.
		mContext = getActivity();
	}

	/** support-v4 19.1 的 Fragment 没有 getContext()，宿主 Activity 即是 context */
	public Context getContext() {
		// Returns the host activity, so the result is null while the fragment is detached.
		return getActivity();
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

	protected void intent2Activity(Class<?> clzz,
			Bundle data, boolean isFinish) {
		Intent it = new Intent(mContext, clzz);
		if (null != data) {
			it.putExtra("data", data);
		}
		startActivity(it);
		// The cast needs the host activity to extend BaseActivity; with any other host it throws
		// ClassCastException.
		if (isFinish) {
			((BaseActivity) mContext).finish();
		}
	}

	/* start next Activity for result */
	protected void intent2ActivityForResult(
			Class<?> clzz, int requestCode) {
		intent2ActivityForResult(clzz, requestCode, null);
	}

	protected void intent2ActivityForResult(
			Class<?> clzz, int requestCode,
			Bundle data) {
		Intent it = new Intent(mContext, clzz);
		if (null != data) {
			it.putExtra("data", data);
		}
		// Called on the fragment rather than the activity, so the result comes back to this
		// fragment's onActivityResult.
		startActivityForResult(it, requestCode);
	}

	/**
	 * Empty defaults let subclasses override only the hooks they use.
	 */
	@Override
	public void initVariables() {
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void bindData() {
	}

	@Override
	public void doMessage(Message msg) {
	}

}
