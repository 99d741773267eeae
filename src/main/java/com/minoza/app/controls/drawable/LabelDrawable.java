/*
 * Draws a wrapped, black, multi-line label inside a margin on every side. getHeightForWidth wraps
 * the text with Utils.cutStringToLines to the width minus both margins and caches the lines in
 * mLines, which draw reuses. draw wraps to its own width only when nothing has been measured yet.
 * After a width or text-size change, getHeightForWidth must be called again for the lines to
 * match.
 */
package com.minoza.app.controls.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.minoza.app.utils.Utils;

import java.util.Vector;

public class LabelDrawable extends Drawable {

	Paint mLabelPaint;
	String mLabel;
	Vector<String> mLines;
	int mMargin;

	public LabelDrawable(String label) {
		mLabel = label;
		mLabelPaint = new Paint();
		mLabelPaint.setColor(Color.BLACK);
		mLabelPaint.setAntiAlias(true);

		mMargin = Utils.scale(5.0f);
	}

	public void setTextSize(float height) {
		mLabelPaint.setTextSize(height);
	}

	public int getHeightForWidth(int width) {
		mLines = Utils.cutStringToLines(mLabel, width - mMargin * 2, 0,
				mLabelPaint, true);
		FontMetrics metrics = mLabelPaint.getFontMetrics();

		// One line step per line plus the margins, matching the baselines that draw places.
		int height = mMargin
				* 2
				+ (int) (mLines.size() * (mLabelPaint.getTextSize() + metrics.descent / 2));

		return height;
	}

	@Override
	public void draw(Canvas c) {
		int curY = getBounds().top + mMargin;
		int curX = getBounds().left + mMargin;

		if (mLines == null)
			getHeightForWidth(getBounds().width());

		FontMetrics metrics = mLabelPaint.getFontMetrics();
		// The first baseline is one text size minus half the descent below the top margin. Each
		// later line moves down by text size plus half the descent. With size 20 and descent 4,
		// the baselines are at margin+18, then +22 per line.
		curY += mLabelPaint.getTextSize() - metrics.descent / 2;

		for (String line : mLines) {
			c.drawText(line, curX, curY, mLabelPaint);
			curY += mLabelPaint.getTextSize() + metrics.descent / 2;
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
