/*
 * Lays out a row of GradientButtons side by side as one segmented control, built either from text
 * resource ids or from icon ids with widths. Each child is tagged with its index and marked first
 * or last so only the outer ends get rounded corners. Clicks and context-menu requests on any
 * child come back here and are passed, with that index, to the single OnSegmentClickListener.
 * setSelectedIndex highlights the child whose tag equals the index.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

public class GradientSegmentButton extends ViewGroup implements View.OnClickListener, View.OnCreateContextMenuListener {

    OnSegmentClickListener mListener;
    int mSelectedIndex;
    
    public interface OnSegmentClickListener {
        public void segmentClicked(GradientSegmentButton segment, int index);
        public void onCreateSegmentContextMenu(GradientSegmentButton segment, int index, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
    }

    public GradientSegmentButton(Context context, int baseColor, int[] text, int height) {
        super(context);

        // -1 matches no tag, so no segment starts highlighted.
        mSelectedIndex = -1;
        
        for (int i = 0; i < text.length; i++) {
            GradientButton b = new GradientButton(context, baseColor, text[i], height);
            b.setFirstLast(i == 0, i == text.length - 1);
            b.setOnClickListener(this);
            b.setOnCreateContextMenuListener(this);
            b.setTag(i);
            addView(b);
        }
    }
    
    public GradientSegmentButton(Context context, int baseColor, int[] icons, int[] widths, int height) {
        super(context);

        mSelectedIndex = -1;
        
        for (int i = 0; i < icons.length; i++) {
            // widths is read at the same index as icons, so it needs at least as many entries.
            GradientButton b = new GradientButton(context, baseColor, icons[i], widths[i], height);
            b.setFirstLast(i == 0, i == icons.length - 1);
            b.setOnClickListener(this);
            b.setOnCreateContextMenuListener(this);
            b.setTag(i);
            addView(b);
        }
    }
    
    public void replaceButton(GradientButton newButton, int index) {
        removeViewAt(index);
        addView(newButton, index);
        
        // The swap leaves the child count unchanged, so last is judged on the same count, and the
        // neighbours keep their own first and last flags.
        newButton.setFirstLast(index == 0, index == getChildCount() - 1);
        newButton.setOnClickListener(this);
        newButton.setOnCreateContextMenuListener(this);
        newButton.setTag(index);
        // This reapplies the highlight so the new button matches mSelectedIndex.
        updateButtonStatus();
    }

    public void setOnSegmentClickListener(OnSegmentClickListener listener) {
        mListener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        updateButtonStatus();
    }
    
    private void updateButtonStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Children that are not GradientButtons are skipped.
            if (v instanceof GradientButton) {
                int index = (Integer) v.getTag();
                ((GradientButton) v).setHighlighted(index == mSelectedIndex);
            }
        }
    }
    
    public void onClick(View v) {
        // Without a listener, the click is ignored.
        if (mListener != null) {
            int index = (Integer) v.getTag();
            mListener.segmentClicked(this, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            w += v.getMeasuredWidth();
            // Each child overwrites the height, so the last one decides it, and with no children
            // the group measures 0 by 0.
            h = v.getMeasuredHeight();
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curX = 0;
        
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Each child sits right after the previous one and is stretched to the group's
            // measured height.
            v.layout(curX, 0, curX + v.getMeasuredWidth(), getMeasuredHeight());
            curX += v.getMeasuredWidth();
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Without a listener, no menu items are added for the segment.
        if (mListener != null) {
            int index = (Integer) v.getTag();
            mListener.onCreateSegmentContextMenu(this, index, menu, v, menuInfo);
        }
    }
}
