/*
 * Shows a scrollable, expandable tree of rows, split into groups that may each have a header, by
 * flattening the tree into one vertical LinearLayout. Callers fill groups from
 * getOrAddGroup/addGroup with TreeItem nodes, then call commit(), which rebuilds the child list in
 * this order: optional header view, then each group's header and its expanded items depth-first,
 * then the empty view and the footer. TreeViewGroupLayout walks the same group and item vectors to
 * measure and position children. In PLAIN style it pins the last header scrolled past to the top,
 * and each scroll re-runs layout. Clicks on items or collapsible group headers flip their
 * expansion and post commit() on the shared static handler.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minoza.app.R;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.controls.drawable.BadgeDrawable;
import com.minoza.app.controls.drawable.BoundedColorDrawable;
import com.minoza.app.utils.Utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ScrollView whose only direct child is mRoot. Every row and header lives inside mRoot, so
 * scrolling moves them all together.
 */
public class TreeViewGroup extends ScrollView {

    /**
     * Shared by every instance and by the click handlers of TreeItem and ItemGroup. Because it is
     * built in a static initializer, it binds to the Looper of the thread that first loads this
     * class.
     */
    static Handler mHandler = new Handler();
    LinearLayout mRoot;
    /**
     * Deepest nesting level that had at least one item during addItems since the last reset. It
     * only grows between resets, and DefaultTreeItemView reads it to choose its indentation step.
     */
    int mMaxLevel;
    /**
     * True only in PLAIN style. It turns on header pinning in onLayout and the relayout on every
     * scroll.
     */
    boolean mFloatingHeaders;
    int mStyle;
    long mLastScrolled;
    /**
     * Kept sorted by order-by value, ignoring case. reset() always puts the default group with an
     * empty order-by value first.
     */
    Vector<ItemGroup> mGroups;

    public int getMaxLevel() {
        return mMaxLevel;
    }

    public TreeViewGroup(Context ctx) {
        super(ctx);

        // The group vector must exist before reset(), which empties it and seeds the default
        // group. No multiselect listener is set yet, so reset's notification does nothing here.
        setVerticalFadingEdgeEnabled(false);

        mGroups = new Vector<ItemGroup>();
        reset();

        // The layout gets this instance so that onMeasure and onLayout can walk mGroups and read
        // the header, empty and footer views.
        mRoot = new TreeViewGroupLayout(ctx, this);
        mRoot.setOrientation(LinearLayout.VERTICAL);

        addView(mRoot);

        // Defaults to PLAIN with floating headers. Call setStyle before the first measure, because
        // each HeaderView picks its background from the style only once.
        mStyle = PLAIN;
        mFloatingHeaders = true;
    }

    public void setStyle(int value) {
        mStyle = value;
        // Only PLAIN gets pinned headers. Changing the style does not rebuild anything, so call
        // commit() afterwards if rows already exist.
        mFloatingHeaders = (mStyle == PLAIN); 
    }

    public int getStyle() {
        return mStyle;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // onLayout computes the pinned header's position from getScrollY(), so every scroll posts
        // a relayout to move the header along with it.
        if (mFloatingHeaders) {
            post(new Runnable() {
                public void run() {
                    mLastScrolled = System.currentTimeMillis();
                    mRoot.requestLayout();
                };
            });
        }
    }

    /**
     * Lets a custom item view report whether it is checked. getMultiselection counts only views
     * that implement this.
     */
    public static interface MultiselectTreeItemView {
        public boolean getMultiselected();
    }

    public static interface MultiselectChangeListener {
        public void onMultiselectChanged(Vector<TreeItem> vTreeItems);
    }

    /**
     * Gets the current selection from reset(), from commit(), and whenever a view calls
     * onMultiselectChanged.
     */
    MultiselectChangeListener mMultiselectListener;

    public void setMultiselectChangeListener(MultiselectChangeListener listener) {
        mMultiselectListener = listener;
    }

    /**
     * commit() adds this view only when nothing else was added before it, and a set header view
     * counts as something.
     */
    View mEmptyView;
    public void setEmptyView(View view) {
        mEmptyView = view;
    }

    View mHeaderView;
    public void setHeaderView(View view) {
        mHeaderView = view;
    }

    View mFooterView;
    public void setFooterView(View view) {
        mFooterView = view;
    }

    /**
     * When false, ItemGroup.onClick ignores taps and headers draw no expand/collapse arrow.
     */
    boolean mHeadersCollapsible = false;
    public boolean areHeadersCollapsible() {
        return mHeadersCollapsible; 
    }
    public void setHeadersCollapsible(boolean collapsible) {
        mHeadersCollapsible = collapsible; 
    }

    /**
     * When true, each header with items shows a badge holding its group's item count.
     */
    boolean mShowNumber = false;
    public boolean shouldShowNumber() {
        return mShowNumber; 
    }
    public void setShowNumber(boolean show) {
        mShowNumber = show; 
    }

    /**
     * Collects the ids of collapsed groups in group order, for example to restore their state
     * after rebuilding with setExpanded(false).
     */
    public Vector<Long> getCollapsedGroups() {
        Vector<Long> groups = new Vector<Long>();

        Enumeration<ItemGroup> e = mGroups.elements();
        ItemGroup group;
        while (e.hasMoreElements()) {
            group = e.nextElement();
            if (!group.isExpanded()) {
                groups.add(group.getId());
            }
        }

        return groups;
    }

    /**
     * Returns the live vector itself, not a copy. Changes made through it take effect on the next
     * commit().
     */
    public Vector<ItemGroup> getGroups() {
        return mGroups;
    }

    /**
     * Linear search that returns the first group with a matching id, or null. addGroup does not
     * stop duplicate ids.
     */
    public ItemGroup getGroup(long groupId) {
        Enumeration<ItemGroup> e = mGroups.elements();
        ItemGroup group;
        while (e.hasMoreElements()) {
            group = e.nextElement();
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Turns the label resource id into text before delegating.
     */
    public ItemGroup getOrAddGroup(int label, long groupId, String orderByValue) {
        return getOrAddGroup(getContext().getString(label), groupId, orderByValue);
    }

    /**
     * The label is used only when the group is created here. An existing group keeps its current
     * header.
     */
    public ItemGroup getOrAddGroup(String label, long groupId, String orderByValue) {

        ItemGroup group = getGroup(groupId);
        if (group == null) {
            group = addGroup(groupId, orderByValue);
            group.setDefaultHeader(label);
        }

        return group;
    }

    /**
     * Inserts before the first group whose order-by value sorts after the new one, ignoring case.
     * With groups "a" and "c", adding "B" gives a, B, c. A group whose value equals an existing
     * one goes after it, so the default group's empty value keeps it first.
     */
    public ItemGroup addGroup(long groupId, String orderByValue) {
        ItemGroup group = new ItemGroup(getContext(), groupId, orderByValue);
        boolean added = false;
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.elementAt(i).getOrderByValue().compareToIgnoreCase(orderByValue) > 0) {
                mGroups.insertElementAt(group, i);
                added = true;
                break;
            }
        }
        if (!added) {
            mGroups.add(group);
        }
        return group;
    }

    /**
     * Depth-first search over every group and every nesting level, collapsed ones included.
     * Returns the first item whose view is v, or null.
     */
    public TreeItem getItemByView(View v) {
        TreeItem item;
        Enumeration<ItemGroup> e = mGroups.elements();
        ItemGroup group;
        while (e.hasMoreElements()) {
            group = e.nextElement();
            item = getItemByView(group.getItems(), v);
            if (item != null) {
                return item;
            }
        }
        return null; 
    }

    /**
     * Checks each item before its children, so an item wins over any descendant that shares the
     * same view.
     */
    private TreeItem getItemByView(Vector<TreeItem> items, View v) {
        TreeItem item;
        Enumeration<TreeItem> e = items.elements();
        TreeItem subItem;
        while (e.hasMoreElements()) {
            item = e.nextElement();

            if (item.getView() == v) {
                return item;
            }

            subItem = getItemByView(item.getItems(), v);
            if (subItem != null) {
                return subItem;
            }
        }
        return null; 
    }

    /**
     * Drops every group and seeds one default group with id ID_DEFAULT and an empty order-by
     * value. Views already in mRoot stay until the next commit().
     */
    public void reset() {
        mGroups.removeAllElements();
        // The empty order-by value makes this group sort before any group added later whose value
        // is not empty.
        mGroups.add(new ItemGroup(getContext(), ItemGroup.ID_DEFAULT, ""));
        mMaxLevel = 0;
        onMultiselectChanged(null);
    }

    /**
     * Rebuilds mRoot's children from the group and item vectors. Call it after any change to
     * groups, items or expansion so layout and model match again.
     */
    public void commit() {
        // Removing every child can change the scroll offset, so it is saved here and restored
        // after the rebuild.
        int scrollPos = getScrollY();

        mRoot.removeAllViews();

        if (mHeaderView != null) {
            mRoot.addView(mHeaderView);
        }

        Enumeration<ItemGroup> e = mGroups.elements();
        ItemGroup group;
        while (e.hasMoreElements()) {
            group = e.nextElement();
            group.setParent(this);
            if (group.getHeaderView() != null) {
                mRoot.addView(group.getHeaderView());
                // bringChildToFront moves the header to the end of the child list. Calling it
                // again after the items puts each group's header after its own rows, so it draws
                // over them when pinned. DefaultTreeItemView uses that neighbour to know its group
                // ended.
                mRoot.bringChildToFront(group.getHeaderView());
            }
            if (group.isExpanded()) {
                addItems(group.getItems(), 0);
            }
            if (group.getHeaderView() != null) {
                mRoot.bringChildToFront(group.getHeaderView());
            }
        }

        // The empty view shows only when no header view, group header or item was added.
        if (mRoot.getChildCount() == 0 && mEmptyView != null) {
            mRoot.addView(mEmptyView);
        }

        if (mFooterView != null) {
            mRoot.addView(mFooterView);
        }

        // The rebuilt views may differ in selection state, so the listener is told again.
        onMultiselectChanged(null);

        scrollTo(0, scrollPos);
        // Asks for one more layout pass after the current message, once the rebuilt children and
        // restored scroll are in place, so the pinned header is placed again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRoot.requestLayout();
            }
        }, 0);
    }

    /**
     * Adds items depth-first, each followed by its expanded descendants, with level equal to
     * nesting depth. Example: items A (expanded, children A1 and A2) and B become children A, A1,
     * A2, B at levels 0, 1, 1, 0, and mMaxLevel becomes 1.
     */
    private void addItems(Vector<TreeItem> vItems, int level) {
        if (level > mMaxLevel && vItems.size() > 0) {
            mMaxLevel = level;
        }
        TreeItem item;
        Enumeration<TreeItem> e = vItems.elements();
        while (e.hasMoreElements()) {
            item = e.nextElement();

            // Gives each item its parent, which its view's onDraw and its onClick rely on.
            item.setParent(this);

            // Only default views get a level. Custom views handle their own indentation.
            if (item.getDefaultView() != null) {
                item.getDefaultView().setLevel(level);
            }
            mRoot.addView(item.getView());

            if (item.isExpanded()) {
                addItems(item.getItems(), level + 1);
            }
        }
    }

    /**
     * Looks only at each group's direct items, including those of collapsed groups. Nested
     * children are never checked.
     */
    public Vector<TreeItem> getMultiselection() {
        Vector<TreeItem> vSelection = new Vector<TreeItem>();
        TreeItem item;
        Enumeration<ItemGroup> e = mGroups.elements();
        ItemGroup group;
        while (e.hasMoreElements()) {
            group = e.nextElement();
            Enumeration<TreeItem> eItems = group.mItems.elements();
            while (eItems.hasMoreElements()) {
                item = eItems.nextElement();
                if (item.getView() instanceof MultiselectTreeItemView) {
                    if (((MultiselectTreeItemView)item.getView()).getMultiselected()) {
                        vSelection.add(item);
                    }
                }
            }
        }
        return vSelection;
    }

    public void onMultiselectChanged(View v) {
        if (mMultiselectListener != null) {
            mMultiselectListener.onMultiselectChanged(getMultiselection());
        }
    }

    /**
     * LinearLayout that keeps the super class's child measuring but sets its own height and child
     * positions by walking the tree model.
     */
    private class TreeViewGroupLayout extends LinearLayout {

        TreeViewGroup mParent;

        public TreeViewGroupLayout(Context ctx, TreeViewGroup parent) {
            super(ctx);

            mParent = parent;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The super call measures every child first, so the measured heights used below are
            // set. Only the summed height replaces its result.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int height = 0;
            View v;
            for (int i = 0; i < getChildCount(); i++) {
                v = getChildAt(i);

                // A header counts with its layout height unless it is the last child before an
                // optional footer. Because commit puts each header after its rows, that last child
                // is the last group's header, which counts at its full measured height.
                if (v instanceof DefaultHeaderView && i < getChildCount() - 1 - (mFooterView != null ? 1 : 0)) {
                    height += ((DefaultHeaderView)v).getLayoutHeight();
                }
                else {
                    height += v.getMeasuredHeight();
                }
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Positions come from walking mGroups and nested items, not from child order, so
            // bringChildToFront in commit does not move anything on screen.
            int curY = 0;
            int heightDelta = 0;
            int curHeight = 0;
            int lastHeader = 0;
            
            if (mHeaderView != null) {
                mHeaderView.layout(0, curY, mHeaderView.getMeasuredWidth(), curY + mHeaderView.getMeasuredHeight());
                curY += mHeaderView.getMeasuredHeight();
            }

            Enumeration<ItemGroup> e = mParent.mGroups.elements();
            ItemGroup group;
            while (e.hasMoreElements()) {
                group = e.nextElement();

                if (group.getHeaderView() != null) {
                    // The header is laid out at its full measured height, but the cursor advances
                    // only by its layout height. Any extra part overlaps the rows below, and the
                    // header draws over them.
                    group.getHeaderView().layout(0, curY, group.getHeaderView().getMeasuredWidth(), curY + group.getHeaderView().getMeasuredHeight());
                    if (group.getHeaderView() instanceof DefaultHeaderView) {
                        curHeight = ((DefaultHeaderView)group.getHeaderView()).getLayoutHeight();
                    }
                    else {
                        curHeight = group.getHeaderView().getMeasuredHeight();
                    }
                    curY += curHeight;
                    
                    // Remembers how much the most recent header extends past its layout height.
                    // The footer uses it when nothing follows that header.
                    heightDelta = group.getHeaderView().getMeasuredHeight() - ((DefaultHeaderView)group.getHeaderView()).getLayoutHeight();
                    lastHeader = curY;
                }

                if (group.isExpanded()) {
                    // Returns the cursor after the group's last visible row.
                    curY = layoutItems(group.getItems(), curY);
                }
            }

            // The parent check limits this to the case where commit actually added the empty view.
            if (mEmptyView != null && mEmptyView.getParent() == this) {
                mEmptyView.layout(0, curY, mEmptyView.getMeasuredWidth(), curY + mEmptyView.getMeasuredHeight());
                curY += mEmptyView.getMeasuredHeight();
            }

            if (mFooterView != null) {
                // If nothing was laid out after the last header, for example because its group is
                // collapsed or empty, the footer moves down by that header's overhang so the two
                // do not overlap.
                if (curY == lastHeader) {
                    curY += heightDelta;
                }
                mFooterView.layout(0, curY, mFooterView.getMeasuredWidth(), curY + mFooterView.getMeasuredHeight());
                curY += mFooterView.getMeasuredHeight();
            }

            // Pin the last header scrolled past to the top, pushed up by the next visible header
            if (mFloatingHeaders) {
                DefaultHeaderView pinnedHeader = null;
                DefaultHeaderView nextHeader = null;
                View v;
                for (int i = 0; i < getChildCount(); i++) {
                    v = getChildAt(i);

                    if (v instanceof DefaultHeaderView) {
                        // Headers appear in child order by group. The first whose top is at or
                        // below the scroll offset is the next header, and the one before it
                        // becomes pinned.
                        if (v.getTop() >= mParent.getScrollY()) {
                            nextHeader = (DefaultHeaderView)v;
                            break;
                        }

                        pinnedHeader = (DefaultHeaderView)v;
                    }
                }

                if (pinnedHeader != null) {
                    int pinnedY = mParent.getScrollY();
                    // Example: scroll offset 300, pinned layout height 40, next header top 320.
                    // Since 340 is greater than 320, the pinned header moves to y 280, so its
                    // bottom meets the next header and it is pushed up.
                    if (nextHeader != null && pinnedHeader.getLayoutHeight() + pinnedY > nextHeader.getTop()) {
                        pinnedY = nextHeader.getTop() - pinnedHeader.getLayoutHeight();
                    }
                    // This overrides the position set earlier in this pass. The next scroll's
                    // relayout places every header again from scratch.
                    pinnedHeader.layout(0, pinnedY, pinnedHeader.getMeasuredWidth(), pinnedY + pinnedHeader.getMeasuredHeight());
                }
            }
        }

        /**
         * Lays out items in the same depth-first order addItems used and returns the new cursor.
         * It relies on expansion flags being unchanged since the last commit.
         */
        private int layoutItems(Vector<TreeItem> vItems, int curY) {
            TreeItem item;

            int width = getMeasuredWidth();

            Enumeration<TreeItem> e = vItems.elements();
            while (e.hasMoreElements()) {
                item = e.nextElement();

                int childWidth = item.getView().getMeasuredWidth();
                // Centres each row horizontally. With a width of 480 and a row of 400, the row
                // spans 40 to 440.
                item.getView().layout((width - childWidth) / 2, curY, (width + childWidth) / 2, curY + item.getView().getMeasuredHeight());

                curY += item.getView().getMeasuredHeight();

                if (item.isExpanded()) {
                    curY = layoutItems(item.getItems(), curY);
                }
            }

            return curY;
        }
    }

    /**
     * One tree node: a row view, an opaque cookie, child nodes and an expansion flag that starts
     * collapsed.
     */
    public static class TreeItem implements View.OnClickListener {
        /**
         * Set by addItems during commit. onClick uses it to post the rebuild.
         */
        TreeViewGroup mParent;
        Context mCtx;
        View mView;
        Object mCookie;
        Vector<TreeItem> mItems;
        boolean mExpanded;

        public TreeItem(Context ctx) {
            this(ctx, null);
        }

        public TreeItem(Context ctx, View customView) {
            mCtx = ctx;

            if (customView == null) {
                // Only the default view gets this item as its click listener. A custom view must
                // handle its own clicks.
                mView = new DefaultTreeItemView(ctx, this);
                mView.setOnClickListener(this);
            }
            else {
                mView = customView;
            }

            mItems = new Vector<TreeItem>();
            mExpanded = false;
        }

        public Vector<TreeItem> getItems() {
            return mItems;
        }

        public void setCookie(Object cookie) {
            mCookie = cookie;
        }

        public Object getCookie() {
            return mCookie;
        }

        public void setExpanded(boolean value) {
            mExpanded = value;
        }

        public boolean isExpanded() {
            return mExpanded;
        }

        private void setParent(TreeViewGroup parent) {
            mParent = parent;
        }

        public View getView() {
            return mView;
        }

        public DefaultTreeItemView getDefaultView() {
            return (mView instanceof DefaultTreeItemView ? ((DefaultTreeItemView)mView) : null);
        }

        /**
         * Clears the pressed look at once. The toggle does something only for items with children.
         */
        @Override
        public void onClick(View v) {
            v.setPressed(false);
            v.postInvalidate();

            if (mItems.size() != 0) {
                mExpanded = !mExpanded;

                // The rebuild is posted, not run here, because commit removes every row, including
                // the one whose click is being handled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mParent.commit();
                    }
                });
            }
        }
    }

    /**
     * Header container that stacks a HeaderView over an optional extra view. Its layout height is
     * the HeaderView's layout height plus the extra view's height.
     */
    public static class DefaultHeaderView extends ViewGroup {

        ItemGroup mGroup;

        public HeaderView mHeaderView;

        /**
         * Set in onMeasure. The group layout uses it to advance the cursor and to place the pinned
         * header.
         */
        int mLayoutHeight;

        View mExtraView;
        
        public DefaultHeaderView(ItemGroup group, String label) {
            super(group.mCtx);

            mGroup = group;

            mHeaderView = new HeaderView(group, label);
            addView(mHeaderView);

            mExtraView = null;
        }

        /**
         * Picks a text colour that contrasts with the background, using Utils.
         */
        public void colorize(int bgColor) {
            mHeaderView.colorize(bgColor, Utils.getContrastColor(bgColor));
        }

        public void colorize(int bgColor, int textColor) {
            mHeaderView.colorize(bgColor, textColor);
        }

        public int getLayoutHeight() {
            return mLayoutHeight;
        }

        /**
         * Passing null removes the extra view. The extra view is added first so the HeaderView is
         * drawn above it.
         */
        public void setExtraView(View view) {
            mExtraView = view;

            removeAllViews();
            if (mExtraView != null) {
                addView(mExtraView);
            }
            addView(mHeaderView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The HeaderView is measured with the parent's own specs, so its width follows the row
            // width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = mHeaderView.getMeasuredHeight();
            mLayoutHeight = mHeaderView.getLayoutHeight();

            if (mExtraView != null) {
                // The extra view gets the full width and at most the header's height.
                measureChild(mExtraView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                mLayoutHeight += mExtraView.getMeasuredHeight();
            }

            setMeasuredDimension(width, Math.max(height, mLayoutHeight));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Example: a header with layout height 40 and an extra view of 20 gives a layout
            // height of 60, so the extra view spans 40 to 60, right under the header.
            mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
            if (mExtraView != null) {
                mExtraView.layout(0, getLayoutHeight() - mExtraView.getMeasuredHeight(), getWidth(), getLayoutHeight());
            }
        }

        /**
         * Draws the header background, an optional arrow, the label and an optional count badge.
         */
        public static class HeaderView extends View {
            ItemGroup mGroup;
            String mLabel;
            int mMargin;

            int mBgColor;
            Paint mMaskPaint;
            Bitmap mBmpBg;
            public Paint mTextPaint;

            int mLayoutHeight; 

            BackgroundDrawable mBgDrawable;

            Drawable mExpanded, mCollapsed;

            BadgeDrawable mNumber;

            public HeaderView(ItemGroup group, String label) {
                super(group.mCtx);
                mGroup = group;
                mLabel = label;
                mMargin = Utils.scale(5);

                // Zero means colorize was never called, so onDraw skips the gradient.
                mBgColor = 0;
                mTextPaint = new Paint(); 
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setAntiAlias(true);

                // The up arrow shows an expanded group and the down arrow a collapsed one.
                mExpanded = getResources().getDrawable(android.R.drawable.arrow_up_float);
                mCollapsed = getResources().getDrawable(android.R.drawable.arrow_down_float);
            }

            /**
             * Clears the view's background, and onDraw then paints a gradient masked by the shape
             * of mBgDrawable. Resetting mBmpBg forces the bitmap to be rebuilt on the next draw.
             */
            public void colorize(int bgColor, int textColor) {
                mBgColor = bgColor;

                mTextPaint.setColor(textColor);

                setBackgroundDrawable(null);
                setBackgroundColor(0);

                mMaskPaint = new Paint();
                // DST_IN keeps the gradient already drawn only where the mask is opaque, scaled by
                // the mask's alpha.
                mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mMaskPaint.setAntiAlias(true);

                mBmpBg = null;
            }

            public int getLayoutHeight() {
                return mLayoutHeight;
            }
            
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Created once, on first measure, because the style comes from the parent that
                // commit sets. PLAIN uses the header_background resource, and other styles use a
                // fixed height of 36 scaled.
                if (mBgDrawable == null) {
                    if (mGroup.mParent.getStyle() == PLAIN) {
                        mBgDrawable = new BackgroundDrawable(getContext(), R.drawable.header_background);
                        mBgDrawable.setScaleY(1.0f);
                    }
                    else {
                        mBgDrawable = new BackgroundDrawable(getContext(), 0);
                        mBgDrawable.setHeight(Utils.scale(36));
                    }
                    setBackgroundDrawable(mBgDrawable);
                }
                mBgDrawable.setScaleY(1.0f);
                // Gets the header height from the background drawable for the available width.
                int height = mBgDrawable.getHeight(MeasureSpec.getSize(widthMeasureSpec));
                
                if (mGroup.mParent.getStyle() == PLAIN) {
                    // Example: a height of 50 gives text size 40 in PLAIN, or 25 with a margin of
                    // 10 scaled otherwise.
                    mTextPaint.setTextSize(height * 0.8f);
                }
                else {
                    mTextPaint.setTextSize(height / 2);
                    mMargin = Utils.scale(10);
                }

                // A header without a label shrinks by the text size. With a height of 72 and text
                // size 36 it is 36 high.
                if (mLabel == null) {
                    height -= mTextPaint.getTextSize();
                }

                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Layout height equals measured height here, and DefaultHeaderView builds its
                // layout height from it.
                mLayoutHeight = height; 
                setMeasuredDimension(width, height);

                // The badge is built once, from the item count at the first measure that sees
                // items. Later changes to the count are not reflected.
                if (mGroup.mParent.shouldShowNumber()
                        && mNumber == null
                        && mGroup.getItems().size() != 0) {
                    mNumber = new BadgeDrawable(" " + mGroup.getItems().size() + " " , false, true);
                    mNumber.setBgColor(0xC0808080);
                }
            }

            @Override
            protected void onDraw(Canvas c) {
                super.onDraw(c);

                if (mBgColor != 0) {
                    // The masked gradient bitmap is rebuilt only when it is missing or the view
                    // size changed.
                    if (mBmpBg == null || getWidth() != mBmpBg.getWidth() || getHeight() != mBmpBg.getHeight()) {
                        Drawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Utils.getLighterColor(mBgColor), Utils.getDarkerColor(mBgColor)});
                        mBmpBg = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas cBg = new Canvas(mBmpBg);
                        bg.setBounds(0, 0, getWidth(), getHeight());
                        bg.draw(cBg);

                        Bitmap bmpMask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas cMask = new Canvas(bmpMask);
                        mBgDrawable.setBounds(0, 0, getWidth(), getHeight());
                        mBgDrawable.draw(cMask);

                        cBg.drawBitmap(bmpMask, 0, 0, mMaskPaint);
                    }

                    c.drawBitmap(mBmpBg, 0, 0, new Paint());
                }

                int curX = mMargin;
                // The arrow is drawn only when the parent allows collapsing, and it moves the
                // label right by its width plus a margin.
                if (mGroup.mParent.areHeadersCollapsible()) {
                    Drawable arrow = (mGroup.isExpanded() ? mExpanded : mCollapsed);
                    arrow.setBounds(curX, Utils.scale(1), curX + arrow.getIntrinsicWidth(), Utils.scale(1) + arrow.getIntrinsicHeight());
                    arrow.draw(c);

                    curX += (arrow.getIntrinsicWidth() + mMargin);
                }

                if (mLabel != null) {
                    Paint.FontMetricsInt metrics = mTextPaint.getFontMetricsInt();
                    // Centres the baseline: (height + textSize) / 2 - descent / 2, plus half a
                    // margin outside PLAIN. Example: height 50, size 25, margin 10, descent 6
                    // gives 5 + 37.5 - 3 = 39.5.
                    c.drawText(mLabel, curX, (mGroup.mParent.getStyle() == PLAIN ? 0 : mMargin / 2) + (getHeight() + mTextPaint.getTextSize()) / 2 - metrics.descent / 2, mTextPaint);

                    if (mGroup.mParent.shouldShowNumber() && mNumber != null) {
                        // The badge is centred within the layout height and right-aligned one
                        // margin from the edge. It appears only when there is a label.
                        int topMargin = (getLayoutHeight() - mNumber.getIntrinsicHeight()) / 2;
                        mNumber.setBounds(getWidth() - mMargin - mNumber.getIntrinsicWidth(), topMargin, getWidth() - mMargin, topMargin + mNumber.getIntrinsicHeight());
                        mNumber.draw(c);
                    }
                }
            }
        }    
    }

    /**
     * A group of top-level items. It starts expanded with no header, and it acts as its header's
     * click listener.
     */
    public static class ItemGroup implements View.OnClickListener {
        TreeViewGroup mParent;
        Context mCtx;
        long mId;
        String mOrderByValue;
        View mHeaderView;
        Vector<TreeItem> mItems;
        boolean mExpanded;

        /**
         * The id reset() gives the default group.
         */
        public static final long ID_DEFAULT = -1;

        public ItemGroup(Context ctx, long id, String orderByValue) {
            mCtx = ctx;
            mId = id;
            mOrderByValue = orderByValue;
            mHeaderView = null;
            mItems = new Vector<TreeItem>();
            mExpanded = true;
        }

        public void setExpanded(boolean value) {
            mExpanded = value;
        }

        public boolean isExpanded() {
            return mExpanded;
        }

        private void setParent(TreeViewGroup parent) {
            mParent = parent;
        }

        public Vector<TreeItem> getItems() {
            return mItems;
        }

        public long getId() {
            return mId;
        }

        /**
         * Changing the id changes what getGroup and getOrAddGroup match.
         */
        public void setId(long id) {
            mId = id;
        }

        public String getOrderByValue() {
            return mOrderByValue;
        }

        public View getHeaderView() {
            return mHeaderView;
        }

        public DefaultHeaderView setDefaultHeader(Context ctx, int label) {
            return setDefaultHeader(ctx.getString(label)); 
        }

        /**
         * Each call builds a new header view that replaces any earlier one. It shows after the
         * next commit().
         */
        public DefaultHeaderView setDefaultHeader(String label) {
            mHeaderView = new DefaultHeaderView(this, label);
            mHeaderView.setOnClickListener(this);
            return (DefaultHeaderView)mHeaderView;
        }

        /**
         * After the next commit the group shows no header, layout skips it, and it can never be
         * pinned.
         */
        public void clearDefaultHeader() {
            mHeaderView = null; 
        }

        @Override
        public void onClick(View v) {
            v.setPressed(false);
            v.postInvalidate();

            // Toggles only when the group has items and the parent allows collapsing. The rebuild
            // is posted because commit removes this header during its own click.
            if (mItems.size() != 0 && mParent.areHeadersCollapsible()) {
                mExpanded = !mExpanded;
                
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mParent.commit();
                    }
                });
            }
        }
    }

    /**
     * Default row that paints everything itself: a state-dependent background, indentation, icon,
     * label, details, right label, accessory and separator line.
     */
    public static class DefaultTreeItemView extends View   {
        String mLabel;
        String mDetails;
        String mRightLabel;
        /**
         * The default row height is 44 scaled plus one. The text sizes come from it only in the
         * constructor, so a later setHeight does not resize text.
         */
        int mHeight = Utils.scale(44) + 1;
        boolean mIsFirst, mIsLast;
        boolean mCenterAlign;
        boolean mRightAlignDetails;

        protected int mMargin = Utils.scale(15);
        protected Paint mDetailsPaint; 
        protected Paint mLabelPaint; 
        protected Paint mRightLabelPaint;
        Paint mSeparatorPaint;
        Drawable mBg;
        Drawable mBgFocusDrawable;
        protected Drawable mAccessory; 
        Drawable mSelectedDrawable;
        int mLevel;
        int mForceWidth;
        int mIconHeight; 
        boolean mSelectedItem, mCustomBackground;
        Drawable mIcon;
        TreeItem mTreeItem;
        protected int mAccessoryWidth;

        /**
         * Position of the last ACTION_UP relative to this view, recorded in onTouchEvent.
         */
        public float getLastX() {
            return mLastX; 
        }

        public float getLastY() {
            return mLastY; 
        }

        float mLastX, mLastY;

        public int getViewHeight() {
            return mHeight; 
        }

        /**
         * onDraw recomputes both flags from the row's neighbours on every draw, so values set here
         * last only until the next draw.
         */
        public void setFirstLast(boolean isFirst, boolean isLast) {
            mIsFirst = isFirst;
            mIsLast = isLast;
        }

        public void setCenterAlign(boolean value) {
            mCenterAlign = value;
        }

        public void setRightAlignDetails(boolean value) {
            mRightAlignDetails = value;
        }

        public void setBgDrawable(Drawable drawable) {
            mBg = drawable; 
        }

        public void setHeight(int height) {
            mHeight = height; 
        }

        public TreeItem getTreeItem() {
            return mTreeItem;
        }

        public void setTreeItem(TreeItem treeItem) {
            mTreeItem = treeItem;
        }

        public DefaultTreeItemView(Context ctx, TreeItem item) {
            super(ctx);

            mTreeItem = item;
            mIcon = null; 
            mLabel = null;
            mDetails = null;
            mRightLabel = null;
            mIsFirst = false;
            mIsLast = false;
            mCenterAlign = false;
            mRightAlignDetails = false;
            mAccessory = null;

            setBackgroundColor(0);

            mLabelPaint = new Paint(); 
            mLabelPaint.setColor(Color.BLACK);
            mLabelPaint.setAntiAlias(true);
            mLabelPaint.setTypeface(Typeface.create(mLabelPaint.getTypeface(), Typeface.BOLD));
            // Label text is 5/12 of the row height. With a height of 89 that is 37, and details
            // get 89 / 4 * 1.2 = 26.4, using integer division first.
            mLabelPaint.setTextSize(mHeight * 5 / 12);

            mDetailsPaint = new Paint(); 
            mDetailsPaint.setColor(Color.BLACK);
            mDetailsPaint.setAntiAlias(true);
            mDetailsPaint.setTextSize(mHeight / 4 * 1.2f);

            mRightLabelPaint = new Paint(); 
            mRightLabelPaint.setColor(Color.BLACK);
            mRightLabelPaint.setAntiAlias(true);
            mRightLabelPaint.setTypeface(Typeface.create(mRightLabelPaint.getTypeface(), Typeface.BOLD));
            mRightLabelPaint.setTextSize(mHeight * 5 / 12);

            mSeparatorPaint = new Paint(); 
            mSeparatorPaint.setColor(Color.LTGRAY);

            mBg = new BoundedColorDrawable(Color.WHITE);

            mBgFocusDrawable = ctx.getResources().getDrawable(android.R.drawable.list_selector_background);
            // The state is fixed to pressed and focused, so this drawable always looks
            // highlighted. onDraw uses it only while the view is focused or pressed.
            mBgFocusDrawable.setState(new int[] {  android.R.attr.state_enabled,
                    android.R.attr.state_focused,
                    android.R.attr.state_window_focused,
                    android.R.attr.state_pressed });
            mSelectedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF0099FF, 0xFF0066FF});

            mLevel = 0;

            mIconHeight = 0;

            mSelectedItem = false;
            mCustomBackground  = false;

            setFocusable(true);
            setClickable(true);
        }

        public void setIcon(Drawable drawable) {
            mIcon = drawable;
            invalidate();
        }

        public void setIcon(int icon) {
            setIcon(getContext().getResources().getDrawable(icon));
        }

        public void setIconHeight(int iconHeight) {
            mIconHeight = iconHeight;
        }

        /**
         * A resource id of 0 leaves the label unchanged. setDetails(int) has no such check.
         */
        public void setLabel(int label) {
            if (label != 0) {
                setLabel(getContext().getString(label));
            }
        }

        public void setLabel(String label) {
            mLabel = label;
            invalidate();
        }

        public void setDetails(int details) {
            setDetails(getContext().getString(details));
        }

        public void setDetails(String details) {
            mDetails = details;
            invalidate();
        }

        public void setRightLabel(int label) {
            if (label != 0) {
                setRightLabel(getContext().getString(label));
            }
        }

        public void setRightLabel(String label) {
            mRightLabel = label;
            invalidate();
        }

        public void setCustomBackground(boolean value) {
            mCustomBackground = value;
        }

        /**
         * A non-zero width replaces the width given by the measure spec. Zero means use the spec.
         */
        public void setForceWidth(int width) {
            mForceWidth = width;
        }

        public Paint getLabelPaint() {
            return mLabelPaint;
        }

        public Paint getDetailsPaint() {
            return mDetailsPaint;
        }

        public Paint getRightLabelPaint() {
            return mRightLabelPaint;
        }

        /**
         * Text sizes set by the constructor are not applied to a replacement paint.
         */
        public void setLabelPaint(Paint value) {
            mLabelPaint  = value; 
        }

        public void setDetailsPaint(Paint value) {
            mDetailsPaint = value;
        }

        public void setRightLabelPaint(Paint value) {
            mRightLabelPaint = value;
        }

        public boolean isSelectedItem() {
            return mSelectedItem;
        }

        public void setSelectedItem(boolean selected) {
            mSelectedItem = selected;
        }

        /**
         * Called by addItems on each commit and used by onDraw for indentation.
         */
        public void setLevel(int level) {
            mLevel = level;
        }

        public void setAccessoryView(Drawable drawable) {
            mAccessory = drawable; 
        }

        /**
         * With a custom background the height follows the drawable's aspect ratio. Width 480 and a
         * 200×40 drawable give 96. This permanently overwrites mHeight.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width;
            if (mForceWidth == 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            else {
                width = mForceWidth;
            }

            if (mCustomBackground) {
                mHeight = ((width * mBg.getIntrinsicHeight()) / mBg.getIntrinsicWidth());
            }

            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onDraw(Canvas c) {

            // Reads the row's neighbours in mRoot, so it needs the parent set by commit. Example:
            // for children A, B, H1, C, H2, A is first, B is last, and C is both.
            boolean isFirst = true;
            boolean isLast = true;
            boolean viewFound = false;
            View v;
            for (int i = 0; i < mTreeItem.mParent.mRoot.getChildCount(); i++) {
                v = mTreeItem.mParent.mRoot.getChildAt(i);

                if (v == this) {
                    viewFound = true;
                }

                if (!viewFound) {
                    isFirst = !(v instanceof DefaultTreeItemView);
                }
                else if (v != this) {
                    isLast = !(v instanceof DefaultTreeItemView);
                    break;
                }
            }

            setFirstLast(isFirst, isLast);

            // GROUPED rows are inset by 10 scaled on each side.
            int xMargin = 0; 
            if (mTreeItem.mParent.getStyle() == GROUPED) {
                xMargin = Utils.scale(10);
            }

            // Background priority: custom background, then focused or pressed, then selected, then
            // plain white in GROUPED style. A PLAIN row with none of these draws no background.
            Drawable bg = null;
            if (mCustomBackground) {
                bg = mBg;
            }
            else if (isFocused() || isPressed()) {
                bg = mBgFocusDrawable;
            }
            else if (isSelectedItem()) {
                bg = mSelectedDrawable;
            }
            else if (mTreeItem.mParent.getStyle() == GROUPED) {
                bg = mBg;
            }

            if (bg != null) {
                if (mCustomBackground) {
                    bg.setBounds(new Rect(0, 0, getWidth(), getHeight()));
                    bg.draw(c);
                }
                else {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xFF666666);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(Utils.scale(1));

                    // Outside PLAIN, the first and last rows of a group get a rounded-corner
                    // bitmap and a rounded outline.
                    if (mTreeItem.mParent.getStyle() != PLAIN && (mIsFirst || mIsLast)) {
                        Bitmap bmp = null;
                        if (mLastBg == bg && mLastModifiedBitmap == bmp && mLastModifiedBitmap != null) {
                            bmp = mLastModifiedBitmap;
                        }
                        else {
                            bmp = Utils.getRoundedCornerBitmap(bg, getWidth() - xMargin * 2, getHeight(), Utils.scale(8), !mIsFirst, !mIsFirst, !mIsLast, !mIsLast);
                        }

                        c.drawBitmap(bmp, xMargin, 0, new Paint());

                        int r = Utils.scale(8);
                        if (mIsFirst && mIsLast) {
                            c.drawRoundRect(new RectF(xMargin, Utils.scaleFloat(1) - 1, getWidth() - xMargin, getHeight() - 1), r, r, paint);
                        }
                        else if (mIsFirst) {
                            // The outline extends well below the row, so only its top rounded
                            // corners fall inside the view.
                            c.drawRoundRect(new RectF(xMargin, Utils.scaleFloat(1) - 1, getWidth() - xMargin, getHeight() * 2), r, r, paint);
                        }
                        else if (mIsLast) {
                            // The outline starts above the row, so only its bottom rounded corners
                            // are visible.
                            c.drawRoundRect(new RectF(xMargin, -getHeight(), getWidth() - xMargin, getHeight() - 1), r, r, paint);
                        }

                        mLastBg = bg;
                        mLastModifiedBitmap = bmp;
                    }
                    else {
                        bg.setBounds(new Rect(xMargin, 0, getWidth() - xMargin, getHeight()));
                        bg.draw(c);

                        // Middle rows in GROUPED style draw only side lines, which join into one
                        // box with the rounded ends.
                        if (mTreeItem.mParent.getStyle() == GROUPED) {
                            c.drawLine(xMargin, 0, xMargin, getHeight() - 1, paint);
                            c.drawLine(getWidth() - xMargin, 0, getWidth() - xMargin, getHeight() - 1, paint);
                        }
                    }
                }
            }

            // Width kept free on the right for the accessory plus the right inset. Text and the
            // right label stay left of it.
            mAccessoryWidth = xMargin;
            if (mAccessory != null) {
                mAccessoryWidth += mAccessory.getIntrinsicWidth();
            }

            int curX = xMargin; 

            // The indent per level shrinks as the tree gets deeper. Example: level 3 indents 60
            // scaled when the maximum level is 4, but only 15 when it is 12.
            if (mTreeItem.mParent.getMaxLevel() < 5) {
                curX += (mLevel * Utils.scale(20));
            }
            else if (mTreeItem.mParent.getMaxLevel() < 10) {
                curX += (mLevel * Utils.scale(10));
            }
            else if (mTreeItem.mParent.getMaxLevel() < 20) {
                curX += (mLevel * Utils.scale(5));
            }
            else {
                curX += (mLevel * Utils.scale(2));
            }

            if (mIcon != null) {
                int iconHeight = mIcon.getIntrinsicHeight();
                int iconWidth  = mIcon.getIntrinsicWidth();
                // Scales the icon to mIconHeight and keeps its aspect ratio. A 48×32 icon at
                // height 24 becomes 24×16.
                if (mIconHeight != 0) {
                    float scale = mIconHeight;
                    scale /= iconHeight;
                    iconWidth = (int)(iconWidth * scale);
                    iconHeight = mIconHeight;
                }

                int iconMarginY = (mHeight - iconHeight) / 2;
                // A narrow icon is centred in a square as wide as the row is high. Example: row
                // 89, icon width 24, margin 32, so the cursor advances 88.
                int iconMarginX = (iconWidth < mHeight ? (mHeight - iconWidth) / 2 : 0);
                mIcon.setBounds(curX + iconMarginX, iconMarginY, curX + iconMarginX + iconWidth , iconMarginY + iconHeight);
                mIcon.draw(c);
                curX += (iconMarginX * 2 + iconWidth);
            }
            else if (mIconHeight != 0) {
                int iconMarginY = (mHeight - mIconHeight) / 2;
                curX += (mIconHeight * 2 + iconMarginY * 2);
            }

            curX += mMargin;

            boolean firstTime = false;
            Rect labelBounds = null;
            Rect detailsBounds = null;

            Rect rightLabelBounds = null;
            String fullLabel = mLabel;
            if (mRightLabel != null && mRightLabel.length() != 0) {
                if (mLabel != null && mLabel.length() != 0) {
                    // Only a non-empty label next to a right label can need trimming.
                    firstTime = true;
                }
                // Trims the label until it fits beside the right label. The first pass drops one
                // character, later passes drop four, so the "..." just added is replaced. mLabel
                // holds the shortened text only for this draw; the full text is put back below.
                do {
                    rightLabelBounds = new Rect();
                    mRightLabelPaint.getTextBounds(mRightLabel, 0, mRightLabel.length(), rightLabelBounds);

                    if (mLabel != null && mLabel.length() != 0 ) {
                        labelBounds = new Rect();
                        mLabelPaint.getTextBounds(mLabel, 0, mLabel.length(), labelBounds);

                        // Trimming stops once both texts fit in the free width, or once the label
                        // is too short to trim further.
                        if (rightLabelBounds.width() + labelBounds.width() < getWidth() - mAccessoryWidth - curX
                                || mLabel.length() < (firstTime ? 1 : 4))
                            break;

                        // Example: "Monday" becomes "Monda..." on the first pass, then "Mond...",
                        // shortening the visible text by one character each later pass.
                        mLabel = (firstTime ? mLabel.substring(0, mLabel.length() - 1) : mLabel.substring(0, mLabel.length() - 4)) + "...";
                    }
                    else {
                        break;
                    }
                    firstTime = false;
                }
                while(true);
            }
            else if (mLabel != null && mLabel.length() != 0) {
                labelBounds = new Rect();
                mLabelPaint.getTextBounds(mLabel, 0, mLabel.length(), labelBounds);
            }

            if (mDetails != null && mDetails.length() != 0) {
                detailsBounds = new Rect();
                mDetailsPaint.getTextBounds(mDetails, 0, mDetails.length(), detailsBounds);
            }

            // Splits the leftover height into equal gaps: three gaps with details, two without.
            // Example: 89 - 37 = 52, then 52 - 26.4 is truncated to 25, and 25 / 3 = 8.
            int labelMargin = mHeight;
            Paint.FontMetricsInt metrics = mLabelPaint.getFontMetricsInt();

            if (labelBounds != null) {
                c.save();
                // The clip keeps long text from drawing into the accessory area.
                c.clipRect(0, 0, getWidth() - mAccessoryWidth, getHeight());

                labelMargin -= mLabelPaint.getTextSize();
                if (detailsBounds != null) {
                    labelMargin -= mDetailsPaint.getTextSize();
                    labelMargin /= 3;
                }
                else {
                    labelMargin /= 2;
                }

                Paint.FontMetricsInt detailsMetrics = mDetailsPaint.getFontMetricsInt();

                mLabelPaint.setTextAlign(mCenterAlign ? Paint.Align.CENTER : Paint.Align.LEFT);
                mDetailsPaint.setTextAlign(mCenterAlign ? Paint.Align.CENTER : mRightAlignDetails ? Paint.Align.RIGHT : Paint.Align.LEFT);

                int x = curX;
                if (mCenterAlign) {
                    // Centres the label between the content start and the accessory edge.
                    x = (getWidth() + curX - mAccessoryWidth) / 2;
                }

                c.drawText(mLabel, x, labelMargin + mLabelPaint.getTextSize() - metrics.descent / 2, mLabelPaint);

                if (detailsBounds != null) {
                    // Right-aligned details end one margin before the accessory area.
                    c.drawText(mDetails, mRightAlignDetails ? getWidth() - mAccessoryWidth - mMargin : x, labelMargin * 2 + mLabelPaint.getTextSize() + mDetailsPaint.getTextSize() - detailsMetrics.descent / 2, mDetailsPaint);
                }

                c.restore();
            } 
            // Puts back the untrimmed label, so later draws and setters see the full text.
            mLabel = fullLabel;

            if (rightLabelBounds != null) {
                // The right label is drawn with the label paint and baseline, not
                // mRightLabelPaint. Without a main label it takes the baseline a lone label
                // gets.
                if (labelBounds == null) {
                    labelMargin = (int) (mHeight - mLabelPaint.getTextSize()) / 2;
                }
                c.drawText(mRightLabel, getWidth() - rightLabelBounds.width() - mAccessoryWidth - mMargin, labelMargin + mLabelPaint.getTextSize() - metrics.descent / 2, mLabelPaint);
            } 

            if (mAccessory != null) {
                // Centred vertically, with its right edge at the right inset.
                mAccessory.setBounds(getWidth() - mAccessoryWidth, (getHeight() - mAccessory.getIntrinsicHeight()) / 2, getWidth() - xMargin, (getHeight() + mAccessory.getIntrinsicHeight()) / 2);
                mAccessory.draw(c);
            }

            // Every row gets a bottom line in PLAIN style. In GROUPED style the last row of a
            // group does not, since its rounded outline closes it.
            if (!mIsLast || mTreeItem.mParent.getStyle() == PLAIN) {
                c.drawLine(xMargin, getHeight() - 1, getWidth() - xMargin, getHeight() - 1, mSeparatorPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean res = super.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mLastX = event.getX();
                mLastY = event.getY();
            }

            // onDraw picks the focus background from isPressed(), so each touch event redraws the
            // row to follow the pressed state.
            postInvalidate();

            return res;
        }

        Bitmap mLastModifiedBitmap;
        Drawable mLastBg;
    }

    /**
     * Row built on a Button. It shows the label and details as HTML text, and rebuilds that text
     * lazily while drawing whenever something changed.
     */
    public static class MultilineTreeItemView extends Button {

        TreeItem mTreeItem;
        Drawable mIcon;
        String mLabel;
        String mDetails;

        Drawable mAccessory; 
        Drawable mSelectedDrawable;

        Paint mSeparatorPaint;

        boolean mSelectedItem;
        float mLabelMultiplier;
        boolean mLabelItalic;
        /**
         * False after any invalidate. onDraw then calls init() to rebuild the text and drawables.
         */
        boolean mValid;

        public MultilineTreeItemView(Context ctx) {
            super(ctx);

            mIcon = null; 
            mLabel = null;
            mDetails = null;
            mAccessory = null;

            mSeparatorPaint = new Paint(); 
            mSeparatorPaint.setColor(Color.LTGRAY);

            mSelectedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF0099FF, 0xFF0066FF});

            setBackgroundResource(R.drawable.empty_button);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSelectedItem = false;
            mLabelMultiplier = 1;
            mLabelItalic = false; 

            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setPadding(Utils.scale(4), Utils.scale(2), Utils.scale(2), Utils.scale(2));

            mValid = false;
        }

        @Override
        public void invalidate() {
            mValid = false;

            super.invalidate();
        }

        public void setCenterAlign(boolean value) {
            if (value) {
                setGravity(Gravity.CENTER);
            }
            else {
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }

        /**
         * Rebuilds the text: a big bold label, an optional size and italic wrap, then the details
         * after a line break and a small spacer. With no label, only the details appear. Both are
         * HTML-escaped.
         */
        public void init() {
            StringBuilder html = new StringBuilder();

            if (mLabel == null || mLabel.length() == 0) {
                if (mDetails != null && mDetails.length() != 0) {
                    html.append(TextUtils.htmlEncode(mDetails));
                }
            }
            else {
                html.append("<big><b>" + TextUtils.htmlEncode(mLabel) + "</b></big>");
                if (mLabelMultiplier != 1) {
                    Utils.tagFontSize(html, mLabelMultiplier);
                }
                if (mLabelItalic) {
                    Utils.tag(html, "i");
                }

                if (mDetails != null && mDetails.length() != 0) {
                    html.append("<br><ssmall><br></ssmall>" + TextUtils.htmlEncode(mDetails));
                }
            }
            // Custom tags such as ssmall are handled by Utils.ExtraTagsHandler.
            setText(Html.fromHtml(html.toString(), null, new Utils.ExtraTagsHandler()));

            Drawable leftDrawable = null;
            Drawable rightDrawable = null;
            if (mIcon != null) {
                // The inset adds a 5-scaled gap to the right of the icon. Bounds are set here
                // because setCompoundDrawables uses each drawable's existing bounds.
                leftDrawable = new InsetDrawable(mIcon, 0, 0, Utils.scale(5), 0);
                leftDrawable.setBounds(0, 0, mIcon.getIntrinsicWidth() + Utils.scale(5), mIcon.getIntrinsicHeight());
            }
            if (mAccessory != null) {
                rightDrawable = mAccessory;
                rightDrawable.setBounds(0, 0, mAccessory.getIntrinsicWidth(), mAccessory.getIntrinsicHeight());
            }
            setCompoundDrawables(leftDrawable, null, rightDrawable, null);

            // Set last, so that invalidations caused by setText above do not leave the flag false.
            mValid = true;
        }

        public TreeItem getTreeItem() {
            return mTreeItem;
        }

        public void setTreeItem(TreeItem treeItem) {
            mTreeItem = treeItem;
        }

        public void setIcon(int icon) {
            mIcon = getContext().getResources().getDrawable(icon);
            invalidate();
        }

        public void setLabel(int label) {
            setLabel(getContext().getString(label));
        }

        public void setLabel(String label) {
            mLabel = label;
            invalidate();
        }

        public void setDetails(int details) {
            setDetails(getContext().getString(details));
        }

        public void setDetails(String details) {
            mDetails = details;
            invalidate();
        }

        public boolean isSelectedItem() {
            return mSelectedItem;
        }

        public void setSelectedItem(boolean selected) {
            mSelectedItem = selected;
        }

        public void setLabelMultiplier(float value) {
            mLabelMultiplier = value;
            invalidate();
        }

        public void setLabelItalic(boolean value) {
            mLabelItalic = value; 
            invalidate();
        }

        /**
         * Indents by 20 scaled per level through the left padding. addItems calls setLevel only on
         * DefaultTreeItemView, so this must be called directly.
         */
        public void setLevel(int level) {
            setPadding(Utils.scale(4) + Utils.scale(20) * level, Utils.scale(2), Utils.scale(2), Utils.scale(2));
        }

        public void setAccessoryView(Drawable drawable) {
            mAccessory = drawable; 
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Enforces a minimum height of 44 scaled by measuring again with an exact height.
            if (getMeasuredHeight() < Utils.scale(44)) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Utils.scale(44), MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onDraw(Canvas c) {
            if (!mValid) {
                init();
            }

            // The selected gradient is drawn under the button content only when the row is not
            // focused or pressed, so the button's own pressed look shows then.
            if (!(isFocused() || isPressed())
                    && isSelectedItem()) {
                mSelectedDrawable.setBounds(new Rect(0, 0, getWidth(), getHeight()));
                mSelectedDrawable.draw(c);
            }

            super.onDraw(c);

            // Separator line along the bottom pixel row.
            c.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mSeparatorPaint);
        }
    }

    /**
     * Style values for setStyle. PLAIN uses pinned headers and flat rows, and GROUPED uses inset
     * rows with rounded group ends.
     */
    public static final int PLAIN = 0;
    public static final int GROUPED = 1;
}
