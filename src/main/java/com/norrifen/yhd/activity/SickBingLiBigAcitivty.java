/*
 * Displays one record image full screen, loaded from the "imgUrl" extra set by the list screen,
 * and closes on a single tap.
 */
package com.norrifen.yhd.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.view.MatrixImageView;

public class SickBingLiBigAcitivty extends FrameActivity {

	private MatrixImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sickbingli_big);
		iv = (MatrixImageView) findViewById(R.id.iv_bingli_big);
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, at the cost of alpha. The default
		// image is shown while loading, for an empty URL and on failure. The image is cached in
		// memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_defaultimage)
				.showImageOnFail(R.drawable.icon_defaultimage)
				.showImageOnLoading(R.drawable.icon_defaultimage)
				.cacheOnDisk(true).build();
		imageLoader.displayImage(getIntent().getStringExtra("imgUrl"), iv,
				options);
		// A single click on the image closes the screen.
		iv.setOnSingleDoubleClickListener(new MatrixImageView.OnSingleDoubleClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
	}
}
