/*
 * Draws the image through its own matrix. fitImage scales the image to fit and centers it, and a
 * GestureDetector turns touches into single-tap callbacks, a 2x zoom toggle and panning. zoomed is
 * the shared state: double-tap and fitImage change it, and scrolling moves the image only while it
 * is set.
 */
package com.norrifen.yhd.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 看大图：图片居中完整显示；双击放大一倍（再双击还原），放大后可拖动；单击回调 OnSingleDoubleClickListener。
 */
public class MatrixImageView extends ImageView {

	public interface OnSingleDoubleClickListener {
		/** 单击 */
		void onClick();
	}

	private OnSingleDoubleClickListener onSingleDoubleClickListener;
	private GestureDetector gestureDetector;
	private boolean zoomed;

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture,
				// which double-tap and scroll need.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onSingleDoubleClickListener.onClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoomed) {
					fitImage();
				} else {
					Matrix matrix = new Matrix(getImageMatrix());
					// The zoom is applied on top of the current matrix, around the tapped point,
					// so that point stays under the finger.
					matrix.postScale(2, 2, e.getX(), e.getY());
					setImageMatrix(matrix);
					zoomed = true;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (zoomed) {
					Matrix matrix = new Matrix(getImageMatrix());
					// Scroll distances run opposite to the finger's movement, hence the negation;
					// panning has no bounds.
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void setOnSingleDoubleClickListener(OnSingleDoubleClickListener listener) {
		onSingleDoubleClickListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitImage();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** 按控件大小缩放图片并居中 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// Before layout the width is 0, and some drawables have no intrinsic size; onLayout
		// repeats the fit once the view has a size.
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// Example: a 540×540 image in a 1080×1920 view gives scale min(2, 3.56) = 2, so the image
		// becomes 1080×1080 and moves down by (1920 − 1080) / 2 = 420.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
		zoomed = false;
	}
}
