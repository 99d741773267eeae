/*
 * Shows a single style's summary as a tree with four groups: a specs group, then one each for
 * pros, value and updates. The style id comes from the launch extras or from saved state. fillData
 * reads tech specs and editorial entries from the database and rebuilds the whole tree from them.
 * Specs are matched by numeric title id, and editorial texts by their description string. A
 * broadcast receiver reruns fillData whenever a download finishes, and a progress dialog is shown
 * while a network request is still in progress.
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
import android.text.Html;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelEditorial;
import com.minoza.app.model.ModelTechSpec;
import com.minoza.app.utils.Utils;

import java.util.Vector;

/**
 * Shows summary specs and reviews for a style.
 *
 */
public class StyleSummaryViewActivity extends Activity {
    //UI Elements
    ButtonHeader mHeader;
    /**
     * Hosts the header and the white container that holds the tree; built once in onCreate.
     */
    FloatingButtonsLayout mContentView;
    TreeViewGroup mTree;
    ProgressDialog mProgress;

    //Other Members
    MainDbInterface mDb;
    /**
     * Key for both database lookups; it is written back in onSaveInstanceState so a recreated
     * activity shows the same style.
     */
    long mStyleId;
    AppPreferences mPrefs;

    /**
     * Registered in onCreate and unregistered in onDestroy; it refills on the UI thread with
     * downloadMissing false, so a finished download refreshes the view without asking for missing
     * data again.
     */
    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    fillData(false);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.initFormats(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);

        // Saved state takes priority over the intent, so the launching intent must carry extras
        // with a "styleId" long; Bundle.getLong yields 0 if the key is absent.
        Bundle savedData = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        mStyleId = savedData.getLong("styleId");

        //--------------------- Header ----------
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(this.getString(R.string.title_summary));

        //--------------------- Tree ---------
        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        //Wrap the tree in a plain container
        mTree.setBackgroundColor(Color.WHITE);
        LinearLayout parent = new LinearLayout(this);
        parent.addView(mTree);

        //--------------------- Content ---------
        mContentView = new FloatingButtonsLayout(this, parent, (Button[]) null);
        mContentView.setHeader(mHeader);
        parent.setBackgroundColor(Color.WHITE);

        //Set the content view.
        setContentView(mContentView);

        parent.setPadding(0, 0, 0, 0);

        //Get updated data.
        this.registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));

        // Only this first fill passes true; every later fill comes from the broadcast receiver
        // with false.
        fillData(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("styleId", mStyleId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible dialog so it does not outlive the activity's window.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        // unregisterReceiver throws if the receiver is not registered; that exception is printed
        // and ignored so destruction continues.
        try {
            this.unregisterReceiver(mDataUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fill in all data into the tree
    public void fillData(boolean downloadMissing) {

        //Get data
        Vector<ModelTechSpec> techspecList = mDb.mTblTechSpec.getList(mStyleId, downloadMissing);

        // Closes any dialog left by an earlier fill, so repeated broadcasts do not stack dialogs;
        // a new one is opened at the end only if a request is still running.
        if (mProgress != null) {
            try {
                mProgress.dismiss();
            } catch (Exception e) {
            }
        }

        // Clears the previous contents, so each refill rebuilds the tree instead of appending
        // duplicate rows.
        mTree.reset();

        // Groups get positions 0 to 3 and matching string keys "0" to "3" in the order they are
        // built.
        ItemGroup group = mTree.getOrAddGroup(getString(R.string.label_style_summary_specs), 0, "0");

        //--------------------
        addItem(group, techspecList, 7, R.string.label_style_summary_specs_classification);
        addItem(group, techspecList, 26, R.string.label_style_summary_specs_fe_city);
        addItem(group, techspecList, 27, R.string.label_style_summary_specs_fe_hwy);
        addItem(group, techspecList, 6, R.string.label_style_summary_specs_drivetrain);
        addItem(group, techspecList, 28, R.string.label_style_summary_specs_range_city);
        addItem(group, techspecList, 29, R.string.label_style_summary_specs_range_hwy);
        addItem(group, techspecList, 43, R.string.label_style_summary_specs_fuel_system);
        addItem(group, techspecList, 206, R.string.label_style_summary_specs_fuel_tank);
        addItem(group, techspecList, 306, R.string.label_style_summary_specs_height);
        addItem(group, techspecList, 304, R.string.label_style_summary_specs_length);
        addItem(group, techspecList, 42, R.string.label_style_summary_specs_displacement);

        //Get data
        Vector<ModelEditorial> editorialList = mDb.mTblEditorial.getList(mStyleId, downloadMissing);

        //---------------------
        group = mTree.getOrAddGroup(getString(R.string.label_style_summary_pros), 1, "1");

        // Only the first editorial whose description is exactly "PROS" is shown; with none, this
        // group gets no items.
        addItem(group, editorialList, "PROS");

        //---------------------
        group = mTree.getOrAddGroup(getString(R.string.label_style_summary_value), 2, "2");

        addItem(group, editorialList, "VALUE_WRITEUP");

        //---------------------
        group = mTree.getOrAddGroup(getString(R.string.label_style_summary_updates), 3, "3");

        addItem(group, editorialList, "MODEL_NEWS");

        // Called once after all four groups are filled.
        mTree.commit();

        //If downloading, show a progress dialog
        try {
            // Checked after the tree is rebuilt; any exception here is swallowed, so the filled
            // tree stays even if the status check fails.
            if (MinoZa.getNetService().isRequestInProgress()) {
                // Indeterminate and not cancelable, so the user waits until the next fill or
                // onDestroy dismisses it.
                mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
            }
        } catch (Exception e) {
        }
    }

    // Add an item to the given group that will display a single specification,
    // read out of the given specs list, using the specified display label.
    public void addItem(ItemGroup group, Vector<ModelTechSpec> specs, String specLabel, int displayLabel) {

        // Same as the id-based overload, but matches on the spec's title name string.
        ModelTechSpec spec = getSpecByTitleName(specs, specLabel);
        if (spec != null) {

            TreeItem item = new TreeItem(this);

            item.getDefaultView().setLabel(displayLabel);
            // Rows are display-only, so clicks are disabled.
            item.getDefaultView().setClickable(false);
            // Value and unit are joined by a space; for example, value "4.5" and unit "m" give
            // "4.5 m". A null unit would appear as the text "null".
            item.getDefaultView().setDetails(spec.getValue() + " " + spec.getUnit());

            group.getItems().add(item);
        }
    }

    // Add an item to the given group that will display a single specification,
    // read out of the given specs list, using the specified display label.
    public void addItem(ItemGroup group, Vector<ModelTechSpec> specs, long specId, int displayLabel) {

        ModelTechSpec spec = getSpecById(specs, specId);
        if (spec != null) {

            TreeItem item = new TreeItem(this);

            item.getDefaultView().setLabel(displayLabel);
            item.getDefaultView().setClickable(false);
            item.getDefaultView().setDetails(spec.getValue() + " " + spec.getUnit());

            group.getItems().add(item);
        }
    }

    // Add an item to the given group that will display the text of the review
    // with the given description, read out of the given reviews list.
    public void addItem(ItemGroup group, Vector<ModelEditorial> reviews, String description) {

        ModelEditorial review = getReviewByDescription(reviews, description);
        if (review != null) {

            //Create a text view to display description.
            TextView textView = new TextView(this);
            // Five scaled units of padding on every side keep the text off the tree's edges.
            textView.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
            textView.setTextColor(Color.BLACK);

            TreeItem item = new TreeItem(this, textView);

            //Fill description view.
            textView.setText(Html.fromHtml(review.getValue()));

            group.getItems().add(item);
        }
    }

    //Get a specific tech spec
    public static ModelTechSpec getSpecByTitleName(Vector<ModelTechSpec> specs, String titleName) {
        // Linear scan that returns the first exact, case-sensitive name match, or null for no
        // match or an empty list.
        for (ModelTechSpec spec : specs) {
            if (spec.getTitleName().equals(titleName)) {
                return spec;
            }
        }
        return null;
    }

    //Get a specific tech spec
    public static ModelTechSpec getSpecById(Vector<ModelTechSpec> specs, long specId) {
        // Returns the first spec whose title id equals specId, or null if none does; later
        // duplicates are ignored.
        for (ModelTechSpec spec : specs) {
            if (spec.getTitleId() == specId) {
                return spec;
            }
        }
        return null;
    }

    //Get a specific type of review.
    public ModelEditorial getReviewByDescription(Vector<ModelEditorial> reviews, String description) {
        // Exact, case-sensitive match on the description string; the first match wins and null
        // means none was found.
        for (ModelEditorial review : reviews) {
            if (review.getDescription().equals(description)) {
                return review;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; this screen handles no results itself.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
