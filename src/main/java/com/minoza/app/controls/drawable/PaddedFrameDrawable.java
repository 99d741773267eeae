/*
 * Draws a wrapped drawable inset by a padding on every side, scaled to cover the inset area and
 * center-cropped, then outlines that area with a black stroke.
 */
package com.minoza.app.controls.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PaddedFrameDrawable extends Drawable {
	Drawable mDrawable;
	int mPadding;
	Paint mFramePaint;

	public PaddedFrameDrawable(Drawable drawable, int padding) {
		mDrawable = drawable;
		mPadding = padding;

		mFramePaint = new Paint();
		mFramePaint.setColor(Color.BLACK);
		mFramePaint.setStyle(Style.STROKE);
	}

	@Override
	public void draw(Canvas c) {
		Rect bounds = new Rect(getBounds().left + mPadding, getBounds().top
				+ mPadding, getBounds().right - mPadding, getBounds().bottom
				- mPadding);

		int imageWidth = mDrawable.getIntrinsicWidth();
		int imageHeight = mDrawable.getIntrinsicHeight();

		float scaleX = (float) bounds.width() / imageWidth;
		float scaleY = (float) bounds.height() / imageHeight;

		// Taking the larger scale makes the image cover both dimensions, with the overflow
		// cropped. A 100x50 image in 80x80 gets scale 1.6, becomes 160x80, and has diffX 40, so it
		// extends 40 past each side.
		float scale = Math.max(scaleX, scaleY);

		imageWidth *= scale;
		imageHeight *= scale;

		int diffX = (imageWidth - bounds.width()) / 2;
		int diffY = (imageHeight - bounds.height()) / 2;

		// The clip trims the overflowing image, and restoring before drawRect keeps the frame
		// stroke free of that clip.
		c.save();
		c.clipRect(bounds);

		mDrawable.setBounds(bounds.left - diffX, bounds.top - diffY,
				bounds.right + diffX, bounds.bottom + diffY);
		mDrawable.draw(c);

		c.restore();
		c.drawRect(bounds, mFramePaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
