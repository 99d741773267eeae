/*
 * Lays out resource icons left to right in one row, with padding at both ends and a fixed gap
 * between neighbors. Each icon is vertically centered on the tallest one. The intrinsic size is
 * computed in initSize at construction and again whenever the gap changes. An empty icon array
 * leaves a null array and zero size, and draw then returns at once.
 */
package com.minoza.app.controls.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class RowDrawable extends Drawable {
	Drawable[] mIcons;
	int mPadding, mIconMargin;
	int mWidth, mHeight;

	public RowDrawable(Context ctx, int padding, int[] icons) {
		mPadding = padding;
		mIconMargin = 0;

		if (icons.length == 0) {
			mIcons = null;
			mWidth = 0;
			mHeight = 0;
		} else {
			mIcons = new Drawable[icons.length];
			for (int i = 0; i < icons.length; i++)
				mIcons[i] = ctx.getResources().getDrawable(icons[i]);
			initSize();
		}
	}

	public void setIconMargin(int value) {
		mIconMargin = value;
		initSize();
	}

	private void initSize() {
		// an empty row keeps its zero size
		if (mIcons == null)
			return;
		// With padding 4, margin 2 and three icons of widths 10, 20 and 10 and heights 8, 16 and
		// 12, the width is 8 + 4 + 40 = 52 and the height is 16.
		mWidth = mPadding * 2 + (mIcons.length - 1) * mIconMargin;
		mHeight = 0;
		for (Drawable icon : mIcons) {
			mWidth += icon.getIntrinsicWidth();
			mHeight = Math.max(mHeight, icon.getIntrinsicHeight());
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mIcons == null)
			return;

		// The row is placed from the top of the bounds using mHeight rather than the bounds'
		// height, so taller bounds leave space below it.
		int curY = getBounds().top;
		int curX = getBounds().left + mPadding;

		for (Drawable icon : mIcons) {
			// An icon 8 high in a row 16 high spans top+4 to top+12.
			icon.setBounds(curX, curY
					+ (mHeight - icon.getIntrinsicHeight()) / 2, curX
					+ icon.getIntrinsicWidth(), curY
					+ (mHeight + icon.getIntrinsicHeight()) / 2);
			icon.draw(canvas);
			curX += icon.getIntrinsicWidth() + mIconMargin;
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
