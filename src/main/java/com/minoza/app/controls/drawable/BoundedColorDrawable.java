/*
 * Fills its whole bounds with one anti-aliased color and can report a chosen intrinsic size, so a
 * layout that asks for one gets a fixed width or height.
 */
package com.minoza.app.controls.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BoundedColorDrawable extends Drawable {

	Paint mPaint;
	int mHeight, mWidth;

	public BoundedColorDrawable(int color) {
		mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setStyle(Style.FILL);
		mPaint.setAntiAlias(true);
		mWidth = 0;
		mHeight = 0;
	}

	@Override
	public void draw(Canvas c) {
		Rect bounds = getBounds();
		c.drawRect(bounds, mPaint);
	}

	public void setIntrinsicSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public int getIntrinsicHeight() {
		// A zero value falls back to Drawable's default of -1, meaning no intrinsic size.
		return (mHeight != 0 ? mHeight : super.getIntrinsicHeight());
	}

	@Override
	public int getIntrinsicWidth() {
		return (mWidth != 0 ? mWidth : super.getIntrinsicWidth());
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
