/*
 * Draws a fixed-height title bar with a gradient background, a centred title, and optional views
 * at the left and right ends. Setting either side view rebuilds the child list through
 * updateControls, which adds the title first and then any side views. onMeasure gives the title
 * the width that the side views and margins leave, and shrinks its text once if it wraps. onLayout
 * pins the side views to the edges and centres the title in the gap between them. The stored day
 * value is only kept and returned; setting it just reapplies the stored label text.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minoza.app.controls.drawable.CustomGradientDrawable;
import com.minoza.app.utils.Utils;

public class ButtonHeader extends ViewGroup {

    TextView mTitle;
    View mLeftControl, mRightControl;
    String mLabelText = "";
    /**
     * Bar height of 44 scaled units. The measured height ignores the parent's height spec and
     * always uses this.
     */
    int mHeight;
    long mDay;

    public ButtonHeader(Context ctx) {
        super(ctx);
        setBackgroundDrawable(new CustomGradientDrawable(Color.BLACK, 0xFF101010, 0xFF505050));
        mHeight = Utils.scale(44);
        mTitle = new TextView(ctx);
        mTitle.setTextColor(Color.WHITE);
        // The text size is half the bar height, passed through Utils.unScaleFloat before
        // setTextSize.
        mTitle.setTextSize(Utils.unScaleFloat(mHeight / 2));
        mTitle.setEllipsize(TextUtils.TruncateAt.START);
        mTitle.setShadowLayer(1f, 1f, 1f, Color.BLACK);
        mTitle.setGravity(Gravity.CENTER);
        updateControls();
    }

    public void setCurrentDay(long lDay) {
        mDay = lDay;
        refreshLabels();
	}

    public long getCurrentDay() {
        return mDay;
	}

    private void refreshLabels() {
        mTitle.setText(mLabelText);
	}

    public void setLeftControl(View control) {
        mLeftControl = control;
        updateControls();
	}

    public void setRightControl(View control) {
        mRightControl = control;
        updateControls();
	}

    public void setLabel(int sId) {
        setLabel(getContext().getString(sId));
	}

    public void setLabel(String sText) {
        mLabelText = sText;
        refreshLabels();
	}

    /**
     * Reads the view's current text, which equals the last string given to setLabel.
     */
    public String getLabel() {
        return mTitle.getText().toString();
	}

    /**
     * Clearing all children first means a replaced side view is dropped and no view is added
     * twice.
     */
    private void updateControls() {
        removeAllViews();
        addView(mTitle);
        if (mLeftControl != null) {
            addView(mLeftControl);
		}
        if (mRightControl != null) {
            addView(mRightControl);
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthForTitle = width;
		
        widthForTitle -= Utils.scale(5) * 2; // It's a margin
		
        if (mLeftControl != null) {
            mLeftControl.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            // Each side view also costs a 5-unit gap beside the title. Example at scale 1: width
            // 320 with a 40-wide left control leaves 320 - 10 - 45 = 265 for the title.
            widthForTitle -= mLeftControl.getMeasuredWidth() + Utils.scale(5);
		}
        if (mRightControl != null) {
            mRightControl.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            widthForTitle -= mRightControl.getMeasuredWidth() + Utils.scale(5);
		}
        // The size is reset on every pass, so a title that was shrunk gets the full size again if
        // it now fits.
        mTitle.setTextSize(Utils.unScaleFloat(mHeight / 2));
        mTitle.measure(MeasureSpec.makeMeasureSpec(widthForTitle, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // If the title wraps at half the bar height, it is measured once more at height / 2.3 and
        // is not reduced further.
        if (mTitle.getLineCount() > 1) {
            mTitle.setTextSize(Utils.unScaleFloat(mHeight / 2.3f));
            mTitle.measure(MeasureSpec.makeMeasureSpec(widthForTitle, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}
		
        setMeasuredDimension(width, mHeight);
	}

    @Override
    protected void onLayout(boolean c, int l, int t, int r, int b) {
        int left = Utils.scale(5);
        int right = r - l - Utils.scale(5);
		
        if (mLeftControl != null) {
            mLeftControl.layout(left, (getHeight() - mLeftControl.getMeasuredHeight()) / 2, left + mLeftControl.getMeasuredWidth(), (getHeight() + mLeftControl.getMeasuredHeight()) / 2);
            // Unlike onMeasure, no 5-unit gap is added beside the side views here, so the title is
            // centred between the side views' own edges.
            left += mLeftControl.getMeasuredWidth();
		}
        if (mRightControl != null) {
            mRightControl.layout(right - mRightControl.getMeasuredWidth(), (getHeight() - mRightControl.getMeasuredHeight()) / 2, right, (getHeight() + mRightControl.getMeasuredHeight()) / 2);
            right -= mRightControl.getMeasuredWidth();
		}
		
        Paint.FontMetricsInt fmi = mTitle.getPaint().getFontMetricsInt();
        // The title is centred horizontally in the gap between left and right. Vertically it is
        // centred, then shifted up by half the font descent.
        mTitle.layout((right + left - mTitle.getMeasuredWidth()) / 2, (getHeight() - mTitle.getMeasuredHeight()) / 2 - fmi.descent / 2, (right + left + mTitle.getMeasuredWidth()) / 2, (getHeight() + mTitle.getMeasuredHeight()) / 2 - fmi.descent / 2);
	}
}
