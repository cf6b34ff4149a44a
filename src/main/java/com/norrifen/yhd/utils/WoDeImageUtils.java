/*
 * Writes the avatar bitmap to one fixed PNG path and decodes it back from that same path, so each
 * save replaces the previous image and the reader gets whatever was written last.
 */
package com.norrifen.yhd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 我的头像: the doctor's avatar kept as a PNG file at Constants.DIR_NAME + Constants.FILE_NAME.
 */
public class WoDeImageUtils {

	/** 保存头像; a failed write is logged. null (the image loader's answer for an empty URL) saves nothing */
	public static void saveWoDeImage2SDCard(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The directory is created first because opening the stream fails when it is missing;
		// mkdirs does nothing if it already exists.
		new File(Constants.DIR_NAME).mkdirs();
		try (FileOutputStream out = new FileOutputStream(Constants.DIR_NAME + Constants.FILE_NAME)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			SMLog.e("保存头像出错 " + e);
		}
	}

	/** 读取头像, null if there is none */
	public static Bitmap getWoDeImageFromSDCard() {
		return BitmapFactory.decodeFile(Constants.DIR_NAME + Constants.FILE_NAME);
	}
}
