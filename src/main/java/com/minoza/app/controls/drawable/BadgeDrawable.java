/*
 * Draws a text label centered on a filled rounded rectangle whose size is fixed once in the
 * constructor from the label's measured text bounds. The badge is left-aligned and vertically
 * centered in the bounds. mRightMargin only adds empty space to the reported intrinsic width. The
 * color setters return the badge for chaining, but they do not re-measure it.
 */
package com.minoza.app.controls.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.minoza.app.utils.Utils;

public class BadgeDrawable extends Drawable {
	String mLabel;
	int mHeight, mWidth, mRadius, mRightMargin;
	int mTextHeight;
	Paint textPaint;
	Paint bgPaint;

	public BadgeDrawable(String label) {
		this(label, false);
	}

	public BadgeDrawable(String label, boolean small) {
		this(label, small, false);
	}

	public BadgeDrawable(String label, boolean small, boolean wide) {
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		// Starts from the paint's default text size, multiplies it by 0.9 for small or 1.2
		// otherwise, then passes it through Utils.scaleFloat.
		textPaint.setTextSize(Utils.scaleFloat(textPaint.getTextSize()
				* (small ? 0.9f : 1.2f)));
		textPaint.setAntiAlias(true);
		if (wide)
			textPaint.setTypeface(Typeface.create(textPaint.getTypeface(),
					Typeface.BOLD));

		bgPaint = new Paint();
		bgPaint.setColor(0xff336699);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setAntiAlias(true);

		mRadius = Utils.scale(3.0f);
		mRightMargin = 0;

		mLabel = label;
		Rect textBounds = new Rect();
		textPaint.getTextBounds(mLabel, 0, mLabel.length(), textBounds);
		// Center alignment makes the x given to drawText the text's middle, which draw sets to the
		// badge's horizontal center.
		textPaint.setTextAlign(Align.CENTER);

		mTextHeight = textBounds.height();

		// For text 10 high and 30 wide, the height is 18 and the width is 30 + 9 = 39, or 30 + 18
		// = 48 when wide.
		mHeight = (int) (textBounds.height() * 1.85);
		mWidth = textBounds.width() + mHeight / (wide ? 1 : 2);
	}

	public BadgeDrawable setBgColor(int color) {
		bgPaint.setColor(color);
		// This overwrites any text color set earlier, so setTextColor must come after setBgColor
		// to keep a custom text color.
		textPaint.setColor(Utils.getContrastColor(color));

		return this;
	}

	public BadgeDrawable setTextColor(int color) {
		textPaint.setColor(color);

		return this;
	}

	public void setRightMargin(int margin) {
		mRightMargin = margin;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth + mRightMargin;
	}

	@Override
	public void draw(Canvas canvas) {
		int curY = getBounds().top;
		int curX = getBounds().left;

		curY += (getBounds().height() - mHeight) / 2;

		canvas.drawRoundRect(new RectF(curX, curY, curX + mWidth, curY
				+ mHeight), mRadius, mRadius, bgPaint);
		// The baseline sits (mHeight + mTextHeight) / 2 below the badge top, centering the
		// measured text: with height 18 and text 10, it is 14 down.
		canvas.drawText(mLabel, curX + mWidth / 2, curY
				+ (mHeight + mTextHeight) / 2, textPaint);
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
