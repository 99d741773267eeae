/*
 * Stacks an optional header at the top, then a content view, then one or more rows of buttons
 * pinned to the bottom edge, all on a white background. The constructor wraps each button row in a
 * LinearLayout whose own onLayout places fill-width children side by side from the left and any
 * other child at the right edge. When there is more than one row, it also adds a separator view.
 * onMeasure gives the content the height left after the header and rows, and onLayout places the
 * rows from the bottom up. setHeader and setFooter replace the top view and the button rows after
 * construction.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minoza.app.utils.Utils;

public class FloatingButtonsLayout extends ViewGroup {
	
	View mContent;
	View[] mButtonsContainer;
	View mHeader;
	View mSeparator;
	boolean mMarginAboveButtons;
	
	public FloatingButtonsLayout(Context ctx, View content, Button[] buttons)
	{
		// A single row is wrapped as a one-row array. A null array stays null, so no button rows
		// are made.
		this(ctx, content, buttons == null ? null : new Button[][] { buttons });
	}

	public FloatingButtonsLayout(Context ctx, View content, Button[][] buttons)
	{
		super(ctx);
		content.setPadding(Utils.scale(4), Utils.scale(4), Utils.scale(4), Utils.scale(4));
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.setBackgroundColor(Color.WHITE);
		mHeader = null;
		mContent = content;
		addView(mContent);
		mMarginAboveButtons = true;
		if (buttons != null) {
			mButtonsContainer = new LinearLayout[buttons.length];
			for(int i = 0; i < buttons.length; i++) {
				mButtonsContainer[i] = new LinearLayout(ctx) {
					
					@Override
					protected void onLayout(boolean c, int l, int t, int r, int b) {
						int currL = 0;
						for(int i = 0; i < getChildCount(); i++) {
							View v = getChildAt(i);
							// Fill-width children are placed left to right at their measured
							// widths; any other child is set flush with the row's right edge.
							if (v.getLayoutParams().width == ViewGroup.LayoutParams.FILL_PARENT) {
								v.layout(currL, 0, currL + v.getMeasuredWidth(), v.getMeasuredHeight());
								currL += v.getMeasuredWidth();
							} else {
								v.layout(this.getMeasuredWidth() - v.getMeasuredWidth(), 0, this.getMeasuredWidth(), v.getMeasuredHeight());
							}
						}
					}
				};
				mButtonsContainer[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				for(int x = 0; x < buttons[i].length; x++) {
					if (buttons[i][x] != null) {
						// Each button's params are replaced with fill-parent width and weight 1.
						// The fill-parent width is what the row's onLayout checks to place it left
						// to right.
						buttons[i][x].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
						((LinearLayout)mButtonsContainer[i]).addView(buttons[i][x]);
					}
				}
				addView(mButtonsContainer[i]);
			}
			// The separator is created only with two or more rows, and onLayout places it just
			// above the bottom row.
			if(buttons.length > 1) {
				mSeparator = Utils.getSeparatorView(ctx);
				addView(mSeparator);
			}
		}
	}

	public void setHeader(View header)
	{
		try {
			// The old header is removed before the new one is added at index 0, so there is only
			// one header child.
			if (mHeader != null) removeView(mHeader);
		} catch(Exception e) {}
		mHeader = header;
		addView(mHeader, 0);
	}

	/**
	 * Replaces every button row with a single footer view. The separator stays. A null footer
	 * leaves no button rows.
	 */
	public void setFooter(View footer)
	{
		try {
			// The try also absorbs the case where mButtonsContainer is already null.
			for(int i = 0; i < mButtonsContainer.length; i++) removeView(mButtonsContainer[i]);
		} catch(Exception e) {}
		if (footer != null) {
			mButtonsContainer = new View[1];
			mButtonsContainer[0] = footer;
			addView(mButtonsContainer[0]);
		} else {
			mButtonsContainer = null;
		}
	}

	public static Button initButton(Context ctx, int textid, int iconid, OnClickListener listener) {
		Button b = new Button(ctx);
		b.setGravity(Gravity.CENTER);
		// A zero text id gives an empty label, and a zero icon id adds no icon.
		b.setText(textid == 0 ? "" : ctx.getString(textid));
		if (iconid != 0) {
			BitmapDrawable dr = Utils.getScaledIcon(ctx, iconid);
			b.setCompoundDrawables(dr, null, null, null);
		}
		b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		b.setOnClickListener(listener);
		return b;
	}

	public FloatingButtonsLayout setMarginAboveButtons(boolean margin)
	{
		mMarginAboveButtons = margin;
		return this;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int buttonsHeight = 0;
		int headerHeight = 0;
		
		if(mHeader != null) {
			measureChild(mHeader, widthMeasureSpec, heightMeasureSpec);
			headerHeight = mHeader.getMeasuredHeight();
		}
		
		if (mButtonsContainer != null) {
			for(int i = 0; i < mButtonsContainer.length; i++) {
				measureChild(mButtonsContainer[i], widthMeasureSpec, heightMeasureSpec);
				buttonsHeight += mButtonsContainer[i].getMeasuredHeight();
			}
			if(mSeparator != null) {
				mSeparator.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
				// The separator's height plus 4 and then 1 scaled unit are reserved; onLayout
				// steps up by the same total.
				buttonsHeight += mSeparator.getMeasuredHeight() + Utils.scale(4) + Utils.scale(1);
			}
		}
		// The content gets exactly the height that remains. Example at scale 1: h 800, a 60
		// header, two 48 rows and a 1-pixel separator give 800 - 60 - (96 + 1 + 5) = 638.
		mContent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h - buttonsHeight - headerHeight, MeasureSpec.EXACTLY));
		// When Utils.isHoneycomb() is true, the height is the sum of the children plus 20 scaled
		// units if there are rows and the margin flag is set, capped at the given height.
		// Otherwise the full given height is taken.
		if (Utils.isHoneycomb()) {
            int height = headerHeight + mContent.getMeasuredHeight() + buttonsHeight;
            if (buttonsHeight != 0 && mMarginAboveButtons) height += Utils.scale(20);
			if (height > h) height = h;
			setMeasuredDimension(w, height);
		} else {
			setMeasuredDimension(w, h);
			}
		}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int currX, currY;
		currX = currY = 0;
                
                if (mHeader != null) {
                    mHeader.layout(currX, currY, currX + mHeader.getMeasuredWidth(), currY + mHeader.getMeasuredHeight());
                    currY += mHeader.getMeasuredHeight();
		}
                
		mContent.layout(currX, currY, currX + mContent.getMeasuredWidth(), currY + mContent.getMeasuredHeight());
		
		if (mButtonsContainer != null) {
			// Rows are placed from the bottom edge upward, with the last row lowest.
			currY = b - t;
			for (int i = mButtonsContainer.length - 1; i >= 0; i--) {
				mButtonsContainer[i].layout(currX, currY - mButtonsContainer[i].getMeasuredHeight(), currX + mButtonsContainer[i].getMeasuredWidth(), currY);
				currY -= mButtonsContainer[i].getMeasuredHeight();
				// This holds only for the bottom row when there are two or more rows. The
				// separator then sits 4 units above that row, and the remaining rows stack above
				// the separator.
				if (mSeparator != null && i == mButtonsContainer.length - 1 && i != 0) {
					mSeparator.layout(currX, currY - mSeparator.getMeasuredHeight() - Utils.scale(4), currX + mSeparator.getMeasuredWidth(), currY - Utils.scale(4));
					currY -= mSeparator.getMeasuredHeight() + Utils.scale(4) + Utils.scale(1);
				}
			}
		}
        }
}
