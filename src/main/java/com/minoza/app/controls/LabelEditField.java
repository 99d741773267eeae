/*
 * Places an optional right-aligned white label and an EditText on one row, splitting the given
 * width between them and centering both vertically.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minoza.app.utils.Utils;

public class LabelEditField extends ViewGroup {

	TextView mLabel;
	EditText mEdit;
	
	public LabelEditField(Context context, int labelId) {
		super(context);
		
		if (labelId != 0) {
			mLabel = new TextView(context);
			mLabel.setText(labelId);
			mLabel.setTextColor(Color.WHITE);
			// This enlarges the default size by 1.1, passing the pixel value through
			// Utils.unScaleFloat because setTextSize(float) takes scaled-pixel units.
			mLabel.setTextSize(Utils.unScaleFloat(mLabel.getTextSize() * 1.1f));
			mLabel.setGravity(Gravity.RIGHT);
			addView(mLabel);
		}
		
		mEdit = new EditText(context);
		addView(mEdit);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int fullWidth = MeasureSpec.getSize(widthMeasureSpec);
		int editWidth = fullWidth;
		
		if (mLabel != null) {
			// The label takes fullWidth / 3.5 and the edit the rest, each minus Utils.scale(5);
			// e.g. 700 gives 200 and 500 before that gap.
			int labelWidth = (int) (fullWidth / 3.5f);
			editWidth -= labelWidth;
			mLabel.measure(MeasureSpec.makeMeasureSpec(labelWidth - Utils.scale(5), MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		mEdit.measure(MeasureSpec.makeMeasureSpec(editWidth - Utils.scale(5), MeasureSpec.EXACTLY), heightMeasureSpec);
		
		// The taller of the two children sets the row height.
		int fullHeight = mEdit.getMeasuredHeight();
		if (mLabel != null)
			fullHeight = Math.max(fullHeight, mLabel.getMeasuredHeight());
		
		setMeasuredDimension(fullWidth, fullHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int curLeft = 0;
		
		if (mLabel != null) {
			mLabel.layout(0, (getMeasuredHeight() - mLabel.getMeasuredHeight()) / 2, mLabel.getMeasuredWidth(), (getMeasuredHeight() + mLabel.getMeasuredHeight()) / 2);
			// The edit starts after the label plus the same gap, or at 0 without a label.
			curLeft = mLabel.getMeasuredWidth() + Utils.scale(5);
		}

		mEdit.layout(curLeft, (getMeasuredHeight() - mEdit.getMeasuredHeight()) / 2, mEdit.getMeasuredWidth() + curLeft, (getMeasuredHeight() + mEdit.getMeasuredHeight()) / 2);
	}
	
	public EditText getEdit() {
		return mEdit;
	}
}
