/*
 * Text view whose height comes from a LabelDrawable built for the current label at the width it is
 * given.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.widget.TextView;

import com.minoza.app.controls.drawable.LabelDrawable;
import com.minoza.app.utils.Utils;

public class LabelTreeItemView extends TextView {

	LabelDrawable mDrawable;
	
	public LabelTreeItemView(Context context) {
		super(context);
	}
	
	public void setLabel(int labelId) {
		setLabel(getContext().getString(labelId));
	}
	
	public void setLabel(String label) {
		mDrawable = new LabelDrawable(label);
		// Integer division runs before the 1.2 factor is applied.
		mDrawable.setTextSize(((Utils.scale(44) / 4) * 1.2f));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// mDrawable is null until setLabel runs, so setLabel must come before the first measure.
		int height = mDrawable.getHeightForWidth(width);
		setMeasuredDimension(width, height);
	}
}
