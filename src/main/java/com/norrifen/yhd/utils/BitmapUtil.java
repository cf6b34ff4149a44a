/*
 * Static helpers that decode drawable resources into bitmaps, optionally scaled, round their
 * corners, and recycle them. The three decoders share RGB_565 purgeable options and retry once
 * after an OutOfMemoryError, calling gc before the retry; an error on the second decode reaches
 * the caller. scaleBitmapToFit scales with a Matrix after decoding and recycles the source once a
 * scaled copy exists, while scaleBitmapToFit1 lets the decoder scale by density.
 */
package com.norrifen.yhd.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {
	static String LOG_TAG = "BitmapUtil";
	
	public static Bitmap getBitmap(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}
	/**
	 * 根据传入的缩放比例参数，创建适当大小的Bitmap。
	 * @param res 资源对象
	 * @param id 要创建Bitmap 的id號
	 * @param ratio_width 宽度缩放比，以及高度缩放比
	 * @return 经过缩放的Bitmap，已经回收原有大Bitmap内存占用
	 */
	public static Bitmap scaleBitmapToFit(Resources res, int id, float ratio_width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;		//不缩放
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, but it keeps no alpha
		// channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
        Bitmap dest_bitmap = null;
		try {
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			// Only one retry is made; if the second decode also runs out of memory, the error
			// propagates to the caller.
			Runtime.getRuntime().gc();
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		}
		
		Bitmap bmResult = null;
		// An exact ratio of 1 returns the decoded bitmap itself, with no copy.
		if (ratio_width == 1) {
			bmResult = dest_bitmap;
		} else {
			int width = dest_bitmap.getWidth();
			int height = dest_bitmap.getHeight();
			Matrix matrix = new Matrix();
			// The same factor applies to both axes, so 0.5 turns a 720x1280 bitmap into 360x640.
			matrix.postScale(ratio_width, ratio_width);
			try {
				bmResult = Bitmap.createBitmap(dest_bitmap, 0, 0, width, height, matrix, true);
			} catch (OutOfMemoryError e) {		
				// 内存不足时先回收再重试一次
				Runtime.getRuntime().gc();
				try {
					bmResult = Bitmap.createBitmap(dest_bitmap, 0, 0, width, height, matrix, true);	//再次捕获异常，避免应用程序直接exit
				} catch (OutOfMemoryError ee) {
					
				}
			} finally {
				// The source is recycled only when a scaled copy exists, so the bitmap that gets
				// returned is never one that was recycled.
				if (bmResult != null && dest_bitmap != null && !dest_bitmap.isRecycled()) {		//缩放成功则释放原bitmap
					dest_bitmap.recycle();
					dest_bitmap = null;
				}
			}
			// If both scaling attempts fail, the unscaled decode is returned instead, so the
			// result is non-null whenever decoding succeeded.
			bmResult = (bmResult != null) ? bmResult : dest_bitmap;
		}
		return bmResult;
	}
	/**
	 * 按屏幕宽度与720的比例，创建适当大小的Bitmap。
	 * @param res 资源对象
	 * @param id 要创建Bitmap 的id號
	 * @param screenWidth 屏幕宽度，作为目标密度
	 * @return 经过缩放的Bitmap
	 */
	public static Bitmap scaleBitmapToFit1(Resources res, int id, int screenWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();//即设置scale为inTargetDensity/inDensity
		options.inScaled = true;		//缩放
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// The decoder scales by inTargetDensity/inDensity; with a screenWidth of 1080 the factor
		// is 1080/720 = 1.5, so a 200 px wide image comes out 300 px wide.
		options.inDensity = 720;
		options.inTargetDensity = screenWidth;
		Bitmap dest_bitmap = null;
		try {
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			Runtime.getRuntime().gc();
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		}
		return dest_bitmap;
	}
	/**
	 * 不缩放地创建Bitmap。
	 * @param res 资源对象
	 * @param id 要创建Bitmap 的id號
	 * @return 原始大小的Bitmap
	 */
	public static Bitmap scaleBitmapToFit2(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;		//不缩放
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap dest_bitmap = null;
		try {
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			Runtime.getRuntime().gc();
			dest_bitmap = BitmapFactory.decodeResource(res, id, options);
		}
		return dest_bitmap;
	}
	
	/**
	 * 使Bitmap的4个角，呈现为圆角。
	 * @param bitmap 原bitmap
	 * @param roundPixels 圆角的半径
	 * @return 一个转圆角后的Bitmap
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPixels) {
		// The output uses ARGB_8888 because the corners must be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final int color = 0xffffffff;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	 
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    // An opaque white rounded rectangle is drawn first to act as the mask.
	    canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
	 
	    // SRC_IN keeps source pixels only where the mask was drawn, so the cut corners stay
	    // transparent; the input bitmap is only read.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	 
	    return output;
	}
	
	/**
	 * 不再需要此Bitmap建议提前调用此方法,OOM
	 * @param mBitmap
	 */
	public static void releaseBitmapResource(Bitmap mBitmap){
		// The guard makes a null argument or a repeated call harmless.
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
	}
}
