/*
 * Draws an image centred on the text's middle instead of resting it on the baseline. getSize
 * reserves enough height around that centre, and draw puts the image at the same centre. Both
 * methods work out the centre from the paint's font metrics in the same way, so the space kept and
 * the place drawn always match.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan drawn centred on the text line instead of sitting on the baseline.
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		if (fm != null) {
			// Grow the line, if needed, to hold the image centred on the text.
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			// Ascent is negative and descent is positive from the baseline, so with ascent -20 and
			// descent 6 the centre is -7.
			int centre = (pfm.descent + pfm.ascent) / 2;
			// With an image 30 high, the top is min(-20, -7-15) = -22 and the bottom is max(6,
			// -7+15) = 8. The line grows only by what the image needs beyond the text.
			fm.ascent = fm.top = Math.min(pfm.ascent, centre - d.getBounds().height() / 2);
			fm.descent = fm.bottom = Math.max(pfm.descent, centre + d.getBounds().height() / 2);
		}
		// The width is taken from the drawable's bounds, so those bounds must already be set.
		return d.getBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		canvas.save();
		// Moves to the baseline y plus the centre, then up by half the image height, so the image
		// lands in the space that getSize reserved. The save and restore keep this shift from
		// affecting later drawing.
		canvas.translate(x, y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2);
		d.draw(canvas);
		canvas.restore();
	}
}
