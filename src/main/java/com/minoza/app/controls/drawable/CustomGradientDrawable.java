/*
 * Splits its bounds into two halves and paints each with its own drawable. The top or left half is
 * a two-color gradient. The bottom or right half is a solid color or a second gradient. With
 * horizontal set, the split line is horizontal and the gradients run top to bottom; otherwise they
 * run left to right. The single-color constructors derive both top colors by lightening the base
 * once and twice.
 */
package com.minoza.app.controls.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class CustomGradientDrawable extends Drawable {

	Drawable mBottom, mTop;
	boolean mHorizontal;

	public CustomGradientDrawable(int baseColor) {
		this(baseColor, true);
	}

	public CustomGradientDrawable(int centerColor, int topColor,
			int bottomColor) {
		this(centerColor, centerColor, topColor, bottomColor, true);
	}

	public CustomGradientDrawable(int baseColor, boolean horizontal) {
		this(baseColor, baseColor, getLighterColor(baseColor),
				getLighterColor(getLighterColor(baseColor)), horizontal);
	}

	public CustomGradientDrawable(int baseColor1, int baseColor2, int topColor,
			int bottomColor, boolean horizontal) {
		mHorizontal = horizontal;
		// Equal base colors need no gradient, so a plain ColorDrawable is used; otherwise
		// baseColor2 starts at the top or left edge.
		mBottom = (baseColor1 == baseColor2 ? new ColorDrawable(baseColor2)
				: new GradientDrawable(
						(mHorizontal ? GradientDrawable.Orientation.TOP_BOTTOM
								: GradientDrawable.Orientation.LEFT_RIGHT),
						new int[] { baseColor2, baseColor1 }));
		mTop = new GradientDrawable(
				(mHorizontal ? GradientDrawable.Orientation.TOP_BOTTOM
						: GradientDrawable.Orientation.LEFT_RIGHT), new int[] {
						bottomColor, topColor });
	}

	/**
	 * Adds 0x18 to each RGB channel, clamping at 0xff and keeping alpha. For example, 0xff336699
	 * becomes 0xff4b7eb1, while a channel of 0xf0 reaches 0x108 and is clamped to 0xff.
	 */
	public static int getLighterColor(int iColor) {
		int iR = (iColor >> 16) & 0xff;
		int iG = (iColor >> 8) & 0xff;
		int iB = iColor & 0xff;

		iR += 0x18;
		iG += 0x18;
		iB += 0x18;

		if (iR > 0xff)
			iR = 0xff;
		if (iG > 0xff)
			iG = 0xff;
		if (iB > 0xff)
			iB = 0xff;

		return (iColor & 0xff000000) | (iR << 16) | (iG << 8) | iB;
	}

	@Override
	public void draw(Canvas c) {
		// copyBounds returns a separate Rect, so moving its edge leaves this drawable's bounds
		// intact. A fresh copy is taken again below because this one was changed. With top 0 and
		// bottom 101, the halves are 50..101 and 0..50.
		Rect bounds = copyBounds();

		if (mHorizontal)
			bounds.top = (bounds.bottom + bounds.top) / 2;
		else
			bounds.left = (bounds.right + bounds.left) / 2;
		mBottom.setBounds(bounds);
		mBottom.draw(c);

		bounds = copyBounds();
		if (mHorizontal)
			bounds.bottom = (bounds.bottom + bounds.top) / 2;
		else
			bounds.right = (bounds.right + bounds.left) / 2;
		mTop.setBounds(bounds);
		mTop.draw(c);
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
