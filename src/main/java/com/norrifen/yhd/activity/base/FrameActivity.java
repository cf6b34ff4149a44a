/*
 * Gives every screen the shared ImageLoader and a Handler on the main looper whose messages go to
 * the overridable doMessage. The hooks are empty, so a subclass overrides only the ones it uses.
 */
package com.norrifen.yhd.activity.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base for the app's screens, the activity twin of BaseFragment: the hooks default to no-ops and
 * messages sent to pHandler go to doMessage on the main thread. It adds nothing to onCreate: each
 * subclass sets its layout first, then calls the hooks itself.
 */
public class FrameActivity extends BaseActivity implements
		CreateViewAndHandlerInterface {
	/**
	 * ImageLoader.getInstance returns one global loader, so every screen shares its configuration.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@SuppressLint("HandlerLeak")
	protected Handler pHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			doMessage(msg);
		};
	};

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
