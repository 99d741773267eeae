/*
 * Draws an optional resource drawable pinned to the top edge of its bounds and spanning their full
 * width. In stretch mode the drawn height is the bounds' height; otherwise it comes from getHeight
 * for the current width, which callers can also use to size the area.
 */
package com.minoza.app.controls.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BackgroundDrawable extends Drawable {

	Drawable mTopIcon;
	float mScaleY;
	boolean mStretch;
	int mHeight;

	public BackgroundDrawable(Context ctx, int bgResource) {
		mTopIcon = (bgResource == 0 ? null : ctx.getResources().getDrawable(
				bgResource));
		mScaleY = 0.0f;
		mHeight = 0;
		mStretch = false;
	}

	public BackgroundDrawable setStretch(boolean value) {
		mStretch = value;
		return this;
	}

	public void setScaleY(float scale) {
		mScaleY = scale;
	}

	/**
	 * A nonzero fixed height wins, and is also returned as-is when there is no icon. Otherwise a
	 * nonzero scale multiplies the intrinsic height, else the aspect ratio is kept: a 40x20 icon
	 * at width 200 gives 20*200/40 = 100.
	 */
	public int getHeight(int width) {
		return (mHeight == 0 && mTopIcon != null ? (mScaleY == 0.0f ? mTopIcon
				.getIntrinsicHeight() * width / mTopIcon.getIntrinsicWidth()
				: (int) (mTopIcon.getIntrinsicHeight() * mScaleY))
				: mHeight);
	}

	public void setHeight(int value) {
		mHeight = value;
	}

	@Override
	public void draw(Canvas c) {
		Rect bounds = getBounds();
		int cx = bounds.width();

		int h = (mStretch ? bounds.height() : getHeight(cx));

		if (mTopIcon != null) {
			mTopIcon.setBounds(bounds.left, bounds.top, bounds.right, bounds
					.top
					+ h);
			mTopIcon.draw(c);
		}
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
