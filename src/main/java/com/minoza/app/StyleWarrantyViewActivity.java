/*
 * Shows the warranty entries stored for one vehicle style as a flat list of non-clickable label
 * and detail rows in a tree view. The rows are read from the consumer-info table by style id and
 * the "Warranty" key. onCreate fills the list once with force set to true. A receiver for the
 * download-finished broadcast refills it with false. Each fill dismisses the previous progress
 * dialog, rebuilds the tree, and shows a new loading dialog if the network service still has a
 * request in progress. The style id survives recreation through the saved-state bundle.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelConsumerInfo;
import com.minoza.app.utils.Utils;

import java.util.Locale;
import java.util.Vector;

public class StyleWarrantyViewActivity extends Activity {
    TreeViewGroup mTree;
    MainDbInterface mDb;
    AppPreferences mPrefs;
    long mStyleId;
    ButtonHeader mHeader;
    FloatingButtonsLayout mContentView;
    ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mPrefs = new AppPreferences(this);
        this.mDb = new MainDbInterface(this);
        // Saved state is read before the launch intent, so a recreated screen keeps the style it
        // was showing; both bundles use the "styleId" key that onSaveInstanceState writes.
        mStyleId = (savedInstanceState != null ? savedInstanceState
                : getIntent().getExtras()).getLong("styleId");
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_warranty));
        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mTree.setBackgroundColor(Color.WHITE);
        LinearLayout parent = new LinearLayout(this);
        parent.addView(mTree);
        mContentView = new FloatingButtonsLayout(this, parent,
                (Button[]) null);
        mContentView.setHeader(mHeader);
        parent.setBackgroundColor(Color.WHITE);
        this.setContentView(mContentView);
        parent.setPadding(0, 0, 0, 0);
        // Registered for the whole life of the screen and unregistered in onDestroy; each
        // download-finished broadcast leads to a non-forced refill.
        this.registerReceiver(mDataUpdateReceiver, new IntentFilter(
                "com.minoza.app.net.DOWNLOAD_FINISHED"));
        // Only this first load passes true; refills from the receiver pass false, and getList
        // decides what the flag changes.
        fillData(true);
    }

    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // fillData rebuilds views, so the refill is posted through runOnUiThread rather than
            // run inside onReceive.
            StyleWarrantyViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    fillData(false);
                }
            });
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("styleId", mStyleId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog left up by the last fillData is dismissed here so it does not outlive
        // the activity window.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch only logs it so destruction continues.
            unregisterReceiver(mDataUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole list from the database on each call: old rows are cleared, new ones are
     * added to the top group, and commit applies them. It ends by showing a blocking dialog while
     * a network request is still running, which the next call dismisses.
     */
    public void fillData(boolean force) {
        Vector<ModelConsumerInfo> warrantyData = mDb.mTblConsumerInfo.getList(
                mStyleId, "Warranty", force);
        // Any dialog from the previous fill is dismissed before a new one may be shown at the end,
        // and errors from dismissing it are ignored.
        if (mProgress != null) {
            try {
                mProgress.dismiss();
            } catch (Exception e2) { }
        }
        // Without this reset, every broadcast would append a second copy of the rows.
        mTree.reset();
        TreeViewGroup.ItemGroup top = mTree.getGroup(-1);
        TreeViewGroup.TreeItem treeItem;
        String lang = Locale.getDefault().getLanguage();
        // Under an English locale only the names in this array are shown, in the array's order and
        // not the database order. For example, data holding "Basic Note" and then "Basic Years"
        // gives the rows "Basic Years" and "Basic Note". Names missing from the data produce no
        // row.
        if (lang.equals("en")) {
            String[] elements = { "Warranty Note", "Basic Years", "Basic Miles/km", "Basic Note", "Drivetrain Years",
                    "Drivetrain Miles/km", "Drivetrain Note", "Corrosion Years", "Corrosion Miles/km", "Corrosion Note",
                    "Rear Axle Years", "Rear Axle Miles/km", "Rear Axle Note", "Frame Rail Years", "Frame Rail Miles/km",
                    "Frame Rail Note", "Hybrid Component Years", "Hybrid Component Miles/km", "Hybrid Note", "Emissions Years",
                    "Emissions Miles/km", "Emissions Note", "Roadside Assistance Years", "Roadside Assistance Miles/km",
                    "Roadside Assistance Note" };
            for(String element: elements) {
                ModelConsumerInfo inf = getInfoByName(warrantyData, element);
                if (inf != null) {
                    treeItem = new TreeViewGroup.TreeItem(this);
                    treeItem.getDefaultView().setLabel(inf.getName());
                    treeItem.getDefaultView().setClickable(false);
                    treeItem.getDefaultView().setDetails(inf.getValue());
                    top.getItems().add(treeItem);
                }
            }
        }
        else {
            // Every other language shows every row in the order getList returned them.
            for (ModelConsumerInfo inf : warrantyData) {
                treeItem = new TreeViewGroup.TreeItem(this);
                treeItem.getDefaultView().setLabel(inf.getName());
                treeItem.getDefaultView().setClickable(false);
                treeItem.getDefaultView().setDetails(inf.getValue());

                top.getItems().add(treeItem);
            }
        }
        // Rows added above become visible only after commit.
        mTree.commit();
        try {
            // The dialog is indeterminate and cannot be cancelled, so it stays until the next
            // fillData or onDestroy dismisses it. Any exception from reaching the service simply
            // skips the dialog.
            if (MinoZa.getNetService().isRequestInProgress())
                mProgress = ProgressDialog.show(this, null,
                    getString(R.string.alert_loading), true, false);
        } catch (Exception e) {
        }
    }

    /**
     * Linear search that returns the first entry whose name matches exactly, case included. It
     * returns null for an empty vector or when no name matches.
     */
    public ModelConsumerInfo getInfoByName(Vector<ModelConsumerInfo> infos, String name) {
        for (ModelConsumerInfo inf : infos)
            if (inf.getName().equals(name))
                return inf;
        return null;
    }
}
