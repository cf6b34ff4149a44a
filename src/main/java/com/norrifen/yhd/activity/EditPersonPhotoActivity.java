/*
 * Opens the system picker for an image on a fresh start, decodes the chosen picture at a reduced
 * size and returns it as the "photo" extra with RESULT_OK. It returns RESULT_CANCELED when nothing
 * usable came back. The decode takes two passes over the uri: a bounds-only read picks a
 * power-of-two sample size, then a real decode is scaled exactly so the longer side is at most
 * MAX_SIZE.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;

import java.io.InputStream;

/**
 * 类描述: 更换头像。从系统相册选一张图，缩到 200 像素以内，以 "photo" 返回。
 */
public class EditPersonPhotoActivity extends FrameActivity {

	private static final int REQUEST_PICK = 1;
	private static final int MAX_SIZE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_person_photo_activity);
		// Only on a fresh start: after recreation the earlier picker's result still arrives, so
		// launching here again would open a second picker.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = null;
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			photo = decodePhoto(data.getData());
		}
		// Every failure ends here as RESULT_CANCELED: a cancelled pick, another request code, a
		// missing uri, or a decode that gave null or threw.
		if (photo == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo", photo);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 先按 2 的幂缩小解码，再缩放到 MAX_SIZE 以内；读不出时返回 null */
	private Bitmap decodePhoto(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while both halved sides stay at least MAX_SIZE. For 1000x800:
			// 500x400 passes, so sample is 2; 250x200 passes, so it is 4; 125 fails, so sample
			// stays 4 and the decode is about 250x200.
			while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
				sample *= 2;
			}
			// A fresh Options, because the first still has inJustDecodeBounds set and would make
			// this decode return no bitmap.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			// Capped at 1 so small pictures are never enlarged. For the 250x200 example, scale is
			// 200/250 = 0.8, giving 200x160. Math.max(1, ...) keeps a very thin picture at least
			// one pixel on each side.
			float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
