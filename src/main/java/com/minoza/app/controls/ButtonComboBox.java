/*
 * Shows an optional text label on the left and a ButtonSpinner selector pinned to the right edge,
 * both centred vertically in one row. The constructor builds both children but adds the label only
 * when a nonzero string resource id is given. onMeasure splits the row width between the two, and
 * onLayout then places them. Most public methods forward straight to the selector, which holds the
 * option list and the selected index.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minoza.app.utils.Utils;

import java.util.Vector;

public class ButtonComboBox extends ViewGroup {
	protected TextView mLabel;
	protected ButtonSpinner mSelector;
	
	/**
	 * Set once in the constructor. When false the label is never added or laid out, though
	 * onMeasure still measures it.
	 */
	boolean mLabelPresent;
	
	
	public ButtonComboBox(Context context, int iLabel, int[] aOptions) {
		super(context);
		mLabel = new TextView(context);
		mLabel.setGravity(Gravity.CENTER_VERTICAL);
		mLabel.setTextColor(Color.BLACK);
		mLabel.setBackgroundColor(Color.TRANSPARENT);
        mLabel.setPadding(Utils.scale(5), 0, 0, 0);
		// The selector already converts aOptions in its own constructor, before the later
		// setOptions call.
		mSelector = new ButtonSpinner(context, aOptions);
		if (iLabel != 0) addView(mLabel);
		addView(mSelector);
		if (iLabel != 0) setLabelText(iLabel);
		mLabelPresent = iLabel != 0;
		if (aOptions != null) setOptions(aOptions);
	}

	/**
	 * The selector shows this text instead of option 0 while index 0 is selected. It only appears
	 * at the selector's next label update, since nothing refreshes the text here.
	 */
	public void setOverrideLabel(String overrideLabel) {
		mSelector.setOverrideLabel(overrideLabel);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mLabel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
		// The selector gets the width the label leaves. If that is under a third of the row, it is
		// forced to exactly a third and the label gets the rest. Example: a width of 300 with a
		// label of 250 leaves 50, so the selector becomes 100 and the label wraps within 200.
		mSelector.measure(MeasureSpec.makeMeasureSpec(width - mLabel.getMeasuredWidth(), MeasureSpec.AT_MOST), heightMeasureSpec);
		if(mSelector.getMeasuredWidth() < width / 3) {
			mSelector.measure(MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY), heightMeasureSpec);	
			mLabel.measure(MeasureSpec.makeMeasureSpec(width - width / 3, MeasureSpec.AT_MOST), heightMeasureSpec);
		}
		// The row takes the taller child's height, so onLayout can centre the shorter one.
		setMeasuredDimension(width, Math.max(mLabel.getMeasuredHeight(), mSelector.getMeasuredHeight()));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLabelPresent) mLabel.layout(0, (this.getMeasuredHeight() - mLabel.getMeasuredHeight()) / 2, mLabel.getMeasuredWidth(), (this.getMeasuredHeight() + mLabel.getMeasuredHeight()) / 2);
		// The selector is aligned to the right edge whether or not a label is present.
		mSelector.layout(this.getMeasuredWidth() - mSelector.getMeasuredWidth(), (this.getMeasuredHeight() - mSelector.getMeasuredHeight()) / 2, this.getMeasuredWidth(), (this.getMeasuredHeight() + mSelector.getMeasuredHeight()) / 2);
	}

	public void setLabelText(int iLabel) { mLabel.setText(iLabel); }
	public void setOptions(int[] aOptions) { mSelector.setOptions(aOptions); }
	public void setOptions(Vector<CharSequence> vOptions) { mSelector.setOptions(vOptions); }
	public TextView getLabelControl() { return mLabel; }
	public void setSelectedIndex(int iIndex) { mSelector.setSelectedIndex(iIndex); }
	public int getSelectedIndex() { return mSelector.getSelectedIndex(); }
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) { mSelector.setOnItemSelectedListener(listener); }
	public ButtonSpinner getControl() { return mSelector; }
	public void setIconLeft(Drawable icon)
	{
		mLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

}
