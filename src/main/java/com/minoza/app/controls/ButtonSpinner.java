/*
 * A button that shows the selected option's text and opens a single-choice dialog over the options
 * when clicked. Picking an item stores its index, refreshes the button text, notifies the listener
 * and dismisses the dialog. The index and options can also be set directly. setSelectedIndex
 * refreshes the text, but setOptions and setOverrideLabel do not.
 */
package com.minoza.app.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.minoza.app.R;

import java.util.Vector;

public class ButtonSpinner extends Button {
	CharSequence[] mOptions;
	protected int mIndex;
	AdapterView.OnItemSelectedListener mListener;
	String mOverrideLabel;
	
	public ButtonSpinner(final Context ctx, int[] aOptions) {
		super(ctx);
		// A null array leaves mOptions null, so the dialog or updateLabels would fail until
		// options are given.
		setOptions(aOptions);
		mOverrideLabel = null;
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.title_value_selector);
				builder.setSingleChoiceItems(mOptions, mIndex, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	mIndex = item;
				        updateLabels();
				        // The listener gets a null parent view and an id of 0, so only the view
				        // and position carry information.
				        if (mListener != null) mListener.onItemSelected(null, ButtonSpinner.this, item, 0);
				        dialog.dismiss();
				    }
				});
				builder.show();
				
			}
		});
	}
	
	public void setOverrideLabel(String overrideLabel) {
		mOverrideLabel = overrideLabel;
	}
	
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mListener = listener;
	}
	
	public void setOptions(int[] aOptions)
	{
		if (aOptions != null) {
			mOptions = new CharSequence[aOptions.length];
			int i = 0;
			for (int option: aOptions) mOptions[i++] = getContext().getString(option);
		}
	}

	public void setOptions(Vector<CharSequence> vOptions)
	{
		// The vector's items go into a new array, so later additions or removals on the vector do
		// not change this list.
		mOptions = new CharSequence[vOptions.size()];
		int i = 0;
		for (CharSequence option: vOptions) mOptions[i++] = option;
	}

	protected void updateLabels() {
		// Index 0 shows the override text when one is set. Otherwise an in-range index shows its
		// option, and any other index shows empty text.
		if (mIndex == 0 && mOverrideLabel != null) {
			setText(mOverrideLabel);
		}
		else if (mIndex >= 0 && mIndex < mOptions.length) {
			setText(mOptions[mIndex]);
		}
		else {
			setText("");
		}
	}
	
	public void setSelectedIndex(int iIndex) {
		mIndex = iIndex;
		updateLabels();
	}
	
	public int getSelectedIndex() {
		return mIndex;
	}
	
	/**
	 * There is no range check here, unlike updateLabels.
	 */
	public String getSelectedItem() {
		return mOptions[mIndex].toString();
	}
	
}
