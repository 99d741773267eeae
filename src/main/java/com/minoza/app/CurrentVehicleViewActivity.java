/*
 * Shows a details screen for the vehicle stored in preferences. The screen has a header with the
 * vehicle's division, year and model, style and cached image, and below it a tree list of four
 * rows that open the summary, description, features and trade-in screens. onCreate reads the
 * vehicle from AppPreferences and finishes at once if none is stored; otherwise it builds the
 * views, registers a receiver for the download-finished broadcast and calls fillData. fillData
 * rebuilds the whole tree each time, both on create and whenever that broadcast arrives. The
 * trade-in row also toggles the vehicle's trade-in flag, saves it back to preferences and redraws
 * the row's switch.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.DefaultTreeItemView;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.controls.drawable.RowDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.utils.Utils;

public class CurrentVehicleViewActivity extends Activity {
    
    ButtonHeader mHeader;
    StyleHeader mStyleHeader;
    FloatingButtonsLayout mContentView;
    TreeViewGroup mTree;
    MainDbInterface mDb;
    AppPreferences mPrefs;
    /**
     * Read from preferences in onCreate; the header, every row listener and the trade-in switch
     * read it, and it is re-read when the trade-in screen returns OK.
     */
    ModelCurrentVehicle mCurrentVehicle;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Utils.initFormats(this);
        
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);
        
        mCurrentVehicle = mPrefs.getCurrentVehicle();
        
        // With no stored vehicle nothing is built and no receiver is registered; the activity just
        // closes.
        if(mCurrentVehicle != null) {   
            mHeader = new ButtonHeader(this);
            mHeader.setLabel(getString(R.string.title_details));
            
            mStyleHeader = new StyleHeader(this);
            
            LinearLayout headerContainer = new LinearLayout(this);
            headerContainer.setOrientation(LinearLayout.VERTICAL);
            headerContainer.addView(mHeader);
            headerContainer.addView(mStyleHeader);
    
            mTree = new TreeViewGroup(this);
            mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
    
            mTree.setStyle(1);
            mTree.setBackgroundColor(Color.TRANSPARENT);
    
            LinearLayout parent = new LinearLayout(this);
            parent.addView(mTree);
    
            // The tree's wrapper becomes the body of the floating-buttons layout, passed a null
            // button array, and the header stack is set above it.
            mContentView = new FloatingButtonsLayout(this, parent, (Button[])null);
            mContentView.setHeader(headerContainer);
            parent.setBackgroundDrawable(new BackgroundDrawable(this, R.drawable.background));
            setContentView(mContentView);
            parent.setPadding(0, 0, 0, 0);

            // Registered only on this path; when onCreate finishes early, onDestroy's catch
            // absorbs the exception that unregistering a never-registered receiver raises.
            registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
            fillData();
        } else {
            finish();
        }
    }
    
    /**
     * Rebuilds the tree whenever a download-finished broadcast arrives, posting the rebuild
     * through runOnUiThread so the views are touched on the UI thread.
     */
    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    fillData();
                }
            });
        }
    };
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mDataUpdateReceiver);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Fixed-height header (mHeight, from Utils.scale(96)) showing the style image on the left and
     * the text lines stacked to its right. It reads mCurrentVehicle and mDb from the enclosing
     * activity, so it can only be built after onCreate has set both.
     */
    public class StyleHeader extends ViewGroup {
        TextView mDivision;
        TextView mModel;
        TextView mStyle;
        TextView mPrice;
        ImageView mImage;
        /**
         * Unscaled cached image, kept only until the first measure pass scales it onto mImage and
         * recycles it; null if the cache had none, leaving the image view empty.
         */
        Bitmap mBaseImage;
        
        int mHeight;
        
        public StyleHeader(Context ctx) {
            super(ctx);
            
            setBackgroundDrawable(new BackgroundDrawable(ctx, R.drawable.background));
            
            mHeight = Utils.scale(96);
            
            mDivision = new TextView(ctx);
            mDivision.setTextColor(0xFF111111);
            // Text sizes are fractions of the header height, shrunk to 90%: height/5 for division
            // and model, /7 for style, /4 for price; integer division means a 96-pixel header
            // gives 19 here.
            mDivision.setTextSize(Utils.unScaleFloat(mHeight / 5) * 0.9f);
            mDivision.setGravity(Gravity.LEFT);

            mModel = new TextView(ctx);
            mModel.setTextColor(0xFF111111);
            mModel.setTextSize(Utils.unScaleFloat(mHeight / 5) * 0.9f);
            mModel.setGravity(Gravity.LEFT);

            mStyle = new TextView(ctx);
            mStyle.setTextColor(0xFF111111);
            mStyle.setTextSize(Utils.unScaleFloat(mHeight / 7) * 0.9f);
            mStyle.setGravity(Gravity.LEFT);

            mPrice = new TextView(ctx);
            mPrice.setTextColor(Color.WHITE);
            mPrice.setTextSize(Utils.unScaleFloat(mHeight / 4) * 0.9f);
            mPrice.setGravity(Gravity.LEFT);

            mImage = new ImageView(ctx);
            
            mDivision.setText(mCurrentVehicle.getDivision());
            mModel.setText(mCurrentVehicle.getYear() + " " + mCurrentVehicle.getModel());
            mStyle.setText(mCurrentVehicle.getStyle());

            mBaseImage = mDb.mTblStyleImageCache.get(mCurrentVehicle.getStyleId(), false);
            
            updateControls();
        }
        
        /**
         * Clearing first keeps repeated calls from adding the same children twice; the image is
         * added before the text views.
         */
        private void updateControls() {
            removeAllViews();
            addView(mImage);
            addView(mDivision);
            addView(mModel);
            addView(mStyle);
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // The cached image is scaled once on first measure, then released
            if (mBaseImage != null) {
                // The image takes two fifths of the width with its aspect kept: a 600-pixel header
                // and a 400x300 source give imageWidth 240 and imageHeight 300*240/400 = 180,
                // multiplying before dividing so integer math loses less.
                int imageWidth = width * 2 / 5;
                int imageHeight = mBaseImage.getHeight() * imageWidth
                        / mBaseImage.getWidth();
                Bitmap image = Utils.getResizedBitmap(mBaseImage,
                        imageWidth, imageHeight);

                image = Utils.getRoundedCornerBitmap(
                        image, Utils.scale(5), false, false, false, false);
                
                mImage.setImageBitmap(image);
                
                // The source is recycled and dropped so later measure passes skip this block and
                // keep the image already set on mImage.
                mBaseImage.recycle();
                mBaseImage = null;
            }
            
            mImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            mDivision.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            mModel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            mStyle.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            mPrice.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            
            // Width follows the spec, but height is always mHeight whatever the height spec
            // allows.
            setMeasuredDimension(width, mHeight);
        }
        
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int y;
            int margin = Utils.scale(5);
            int left = margin;
            mImage.layout(left, margin, left + mImage.getMeasuredWidth(),
                    margin + mImage.getMeasuredHeight());
            // Text column starts one margin right of the image, i.e. margin + image width +
            // margin.
            left = left * 2 + mImage.getMeasuredWidth();
            y = 0;
            // Leftover height is split into five gaps: with mHeight 96 and text heights 20, 20, 14
            // and 25, space is (96-79)/5 = 3; it goes negative if the texts are taller than the
            // header.
            int space = (mHeight - mDivision.getMeasuredHeight() - mModel.getMeasuredHeight() - mStyle.getMeasuredHeight() - mPrice.getMeasuredHeight()) / 5;
            // Text starts at the very top (y 0), and each following line drops by the previous
            // height plus space.
            mDivision.layout(left, y, getMeasuredWidth(), y + mDivision.getMeasuredHeight());
            y += mDivision.getMeasuredHeight() + space;
            mModel.layout(left, y, getMeasuredWidth(), y + mModel.getMeasuredHeight());
            y += mModel.getMeasuredHeight() + space;
            mStyle.layout(left, y, getMeasuredWidth(), y + mStyle.getMeasuredHeight());
            y += mStyle.getMeasuredHeight() + space;
            mPrice.layout(left, y, getMeasuredWidth(), y + mPrice.getMeasuredHeight());
            y += mPrice.getMeasuredHeight() + space;
        }
    }
    
    /**
     * Builds one row labelled from a string resource, with an optional disclosure arrow, an icon
     * only when icon is non-zero, and a click listener; a null listener makes the row unclickable.
     * The item is appended to the group and returned for further setup.
     */
    private TreeItem addItem(ItemGroup group, int id, final int icon, boolean forward,
            OnClickListener listener) {
        TreeItem item = new TreeItem(this);
        item.getDefaultView().setLabel(id);
        if (forward)
            item.getDefaultView().setAccessoryView(
                    getResources().getDrawable(R.drawable.disclosure));
        if (icon != 0)
            item.getDefaultView().setIcon(icon);

        if (listener != null)
            item.getDefaultView().setOnClickListener(listener);
        else {
            item.getDefaultView().setClickable(false);
        }
        group.getItems().add(item);
        return item;
    }
    
    /**
     * Clears and rebuilds the single group from scratch, so calling it again on each download
     * broadcast never duplicates rows; commit is called only after all four rows are added.
     */
    public void fillData() {
        mTree.reset();
        long gid = 0;
        // The group's key is the id as text, "0".
        ItemGroup group = mTree.addGroup(gid, "" + gid);

        group.setDefaultHeader(getString(R.string.style_label_details));

        addItem(group, R.string.style_label_details_summary, 0, true,
                new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(CurrentVehicleViewActivity.this, StyleSummaryViewActivity.class);
                        intent.putExtra("styleId", mCurrentVehicle.getStyleId());
                        startActivityForResult(intent, 105);
                    }
                });
        
        addItem(group, R.string.style_label_details_description, 0, true,
                new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(CurrentVehicleViewActivity.this, StyleDescriptionViewActivity.class);
                        intent.putExtra("styleId", mCurrentVehicle.getStyleId());
                        startActivityForResult(intent, 106);
                    }
                });
        
        addItem(group, R.string.style_label_details_features, 0, true,
                new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(CurrentVehicleViewActivity.this, StyleStandardViewActivity.class);
                        intent.putExtra("styleId", mCurrentVehicle.getStyleId());
                        startActivityForResult(intent, 107);
                    }
                });
        
        // Kept so its plain disclosure accessory can be replaced by the switch below.
        TreeItem tradeIn = addItem(group, R.string.style_label_details_trade_in, 0, true,
                new OnClickListener() {
                    public void onClick(View v) {
                        boolean handledByView = false;
                        // Clears the pressed state and redraws so the row does not stay
                        // highlighted while a screen opens or the switch flips.
                        v.setPressed(false);
                        v.postInvalidate();
                        // A tap on the right third toggles the switch; elsewhere opens the trade-in screen
                        if(v instanceof TreeViewGroup.DefaultTreeItemView) {
                            TreeViewGroup.DefaultTreeItemView view = (TreeViewGroup.DefaultTreeItemView)v;
                            // getLastX is compared with two thirds of the row width: on a
                            // 900-pixel row, x above 600 flips the switch.
                            if(view.getLastX() >
                                    view.getMeasuredWidth() * 2 / 3) {
                                mCurrentVehicle.setUseTradeIn(!mCurrentVehicle.getUseTradeIn());
                                // Written back at once so the new flag persists before the switch
                                // is redrawn.
                                mPrefs.setCurrentVehicle(mCurrentVehicle);
                                initUseTradeIn(view);
                                handledByView = true;
                            }
                        }

                        // Taps left of the switch area, or on a view of another type, open the
                        // trade-in screen with request 600.
                        if(!handledByView) {
                            Intent intent = new Intent(CurrentVehicleViewActivity.this, TradeInViewActivity.class);
                            startActivityForResult(intent, 600);
                        }
                    }
                });
        
        // Swaps the plain arrow set by addItem for the switch-plus-arrow accessory matching the
        // current flag.
        initUseTradeIn(tradeIn.getDefaultView());
        
        mTree.commit();
    }

    /**
     * Draws the trade-in row's accessory as a switch icon (on or off from the vehicle's flag)
     * followed by the disclosure arrow, 10 scaled units apart; re-run after each toggle to show
     * the new state.
     */
    void initUseTradeIn(DefaultTreeItemView view) {
        RowDrawable rd = new RowDrawable(this, 0, new int[] {
                mCurrentVehicle.getUseTradeIn() ? R.drawable.switch_on
                        : R.drawable.switch_off,
                        R.drawable.disclosure });
        rd.setIconMargin(Utils.scale(10));
        view.setAccessoryView(rd);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the trade-in screen's OK result is handled: the stored vehicle is re-read so the
        // row listeners use what that screen saved.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 600:
                mCurrentVehicle = mPrefs.getCurrentVehicle();
                break;
            }
        }
    }
}
