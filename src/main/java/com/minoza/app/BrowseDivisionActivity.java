/*
 * Shows the top level of a browse hierarchy: every division read from the local database, grouped
 * under the first character of its name. Each row opens the model list for that division. In
 * selection mode, set through the "selectionMode" extra or restored state, a tap instead returns
 * the division id to the caller and finishes, and both the login check and the options menu are
 * skipped. A registered receiver rebuilds the list whenever a download finishes, and fillData may
 * start a database sync when the table is empty. The static menu helpers are also used by the
 * model and style screens.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class BrowseDivisionActivity extends Activity
{
    FloatingButtonsLayout mContentView;
    ButtonHeader          mHeader;
    /**
     * Loading dialog shown by fillData while a network request is running; each later fillData
     * dismisses it before possibly showing a new one.
     */
    ProgressDialog        mProgress;
    TreeViewGroup         mTree;
    MainDbInterface       mDb;
    AppPreferences        mPrefs;

    /**
     * When true, the screen acts as a picker that returns a division id instead of opening the
     * next level.
     */
    boolean mSelectionMode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);

        mSelectionMode = false;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPrefs = new AppPreferences(this, false);

        mDb = new MainDbInterface(this);
        // Falling back to the intent extras lets the same key come either from the launching
        // intent or from a bundle written by onSaveInstanceState.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null && savedInstanceState.containsKey("selectionMode"))
            mSelectionMode = savedInstanceState.getBoolean("selectionMode");

        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_browse));

        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTree.setBackgroundColor(Color.WHITE);

        LinearLayout ll = new LinearLayout(this);
        ll.addView(mTree);

        // Passing a null button array gives the layout no floating buttons.
        mContentView = new FloatingButtonsLayout(this, ll, (Button[]) null);

        mContentView.setHeader(mHeader);

        ll.setBackgroundColor(Color.WHITE);
        setContentView(mContentView);
        ll.setPadding(0, 0, 0, 0);

        // The receiver is registered here and unregistered in onDestroy; the model and style
        // screens listen for the same action name.
        IntentFilter filter = new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED");
        registerReceiver(mDataUpdateReceiver, filter);

        // Get tracker.
        Tracker t = ((MinoZa) getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("BrowseDivisionActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // fillData runs first, then the login check; in picker mode the welcome screen is never
        // opened.
        fillData();
        if (!mSelectionMode)
            loginIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("selectionMode", mSelectionMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The dialog is dismissed here because a dialog still showing when its activity is
        // destroyed is reported by Android as a leaked window.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        // Unregistering is wrapped because the call throws if the receiver is not registered; the
        // exception is only printed.
        try
        {
            unregisterReceiver(mDataUpdateReceiver);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void loginIfNeeded()
    {
        // Request code 100 has no case in onActivityResult, so the welcome result triggers nothing
        // here; the check runs again only after the profile screen returns.
        if (!mPrefs.getBoolean(AppPreferences.LOGIN_CONFIRMED))
        {
            Intent welcome = new Intent(this, WelcomeActivity.class);
            startActivityForResult(welcome, 100);
        }
    }

    /**
     * runOnUiThread keeps the view rebuild on the UI thread, whatever thread the receiver is
     * called on.
     */
    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reload the list once a download has finished
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    fillData();
                }
            });
        }
    };

    /**
     * Rebuilds the whole tree from the database on every call. It clears the tree, adds one item
     * per division and commits, then shows the loading dialog only if the network service reports
     * a request in progress.
     */
    public void fillData()
    {
        // Any dialog from a previous call is closed first; dismiss failures are swallowed so they
        // cannot stop the reload.
        if (mProgress != null)
        {
            try
            {
                mProgress.dismiss();
            } catch (Exception ex)
            {
            }
        }
        Vector<ModelDivision> divisions = mDb.mTblDivision.getSorted();
        mTree.reset();
        for (ModelDivision division : divisions)
        {
            TreeViewGroup.TreeItem ti = new TreeViewGroup.TreeItem(this);
            // The division is stored as the item's cookie so the click listener can recover it
            // from the tapped view.
            ti.setCookie(division);
            ti.getDefaultView().setLabel(division.getName());
            ti.getDefaultView().setIcon(division.getIcon());
            ti.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.disclosure));

            ti.getDefaultView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TreeViewGroup.TreeItem ti = ((TreeViewGroup.DefaultTreeItemView) v).getTreeItem();
                    ModelDivision div = (ModelDivision) ti.getCookie();

                    if (mSelectionMode)
                    {
                        Intent returnData = new Intent();
                        // The "divisionId" extra is the result the caller reads; in browse mode
                        // the same key is sent to BrowseModelActivity.
                        returnData.putExtra("divisionId", div.getDivisionId());
                        setResult(RESULT_OK, returnData);
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(BrowseDivisionActivity.this, BrowseModelActivity.class);
                        intent.putExtra("divisionId", div.getDivisionId());
                        startActivityForResult(intent, 102);
                    }
                }
            });

            // The first character of the name is used as group label and sort string, and its char
            // value as the numeric key, so "Acura" and "Audi" share group "A"; every name must be
            // non-empty for substring and charAt.
            TreeViewGroup.ItemGroup grp = mTree.getOrAddGroup(division.getName().substring(0, 1), division.getName().charAt(0),
                    division.getName().substring(0, 1));

            grp.getItems().add(ti);
        }
        // An empty table is the first-run case. A full sync starts only if more than
        // 1000*3600*24*7 = 604,800,000 ms (seven days) have passed since LAST_FULL_SYNC, and any
        // exception from that call is ignored.
        if (divisions.size() == 0)
        {
            if (MinoZa.getNetService() != null)
            {
                try
                {
                    if (System.currentTimeMillis() - mPrefs.getLong(AppPreferences.LAST_FULL_SYNC) > 1000 * 3600 * 24 * 7)
                    {
                        MinoZa.getNetService().syncDatabase();
                    }
                } catch (Exception e)
                {
                }
            }
            else
            {
                // With no network service yet, the last-sync time is reset to 0, so the seven-day
                // test passes on a later fillData once the service exists.
                mPrefs.setLong(AppPreferences.LAST_FULL_SYNC, 0);
            }
        }
        mTree.commit();
        try
        {
            // If getNetService returns null, this call throws inside the try and no dialog is
            // shown. The dialog is indeterminate and not cancelable, so it stays until the next
            // fillData or onDestroy.
            if (MinoZa.getNetService().isRequestInProgress())
                mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
        } catch (Exception e)
        {
        }
    }

    /**
     * Builds the options menu shared with the model and style screens. Item ids 2 to 6 are exactly
     * the ones processCommonMenu handles, and clearing first makes repeated calls give the same
     * menu.
     */
    public static void prepareCommonMenu(Menu menu)
    {
        menu.clear();
        menu.add(0, 4, 0, R.string.menu_locate).setIcon(R.drawable.menu_locate);
        menu.add(0, 5, 0, R.string.menu_price).setIcon(R.drawable.menu_price);
        menu.add(0, 6, 0, R.string.menu_expert).setIcon(R.drawable.menu_expert);
        menu.add(0, 2, 0, R.string.menu_garage).setIcon(R.drawable.menu_garage);
        menu.add(0, 3, 0, R.string.menu_profile).setIcon(R.drawable.menu_profile);
    }

    /**
     * Maps each menu id to its screen and request code: 2 to garage with 200, 3 to profile with
     * 201, 4 to locate with 202, 5 to price with 203, and 6 to expert with 204. It returns false
     * for any other id, so callers can fall back to the superclass.
     */
    public static boolean processCommonMenu(Activity activity, MenuItem item)
    {
        switch (item.getItemId())
        {
        case 2:
            Intent garage = new Intent(activity, GarageActivity.class);
            activity.startActivityForResult(garage, 200);
            return true;
        case 3:
            Intent profile = new Intent(activity, ProfileActivity.class);
            activity.startActivityForResult(profile, 201);
            return true;
        case 4:
            Intent locate = new Intent(activity, LocateActivity.class);
            activity.startActivityForResult(locate, 202);
            return true;
        case 5:
            Intent price = new Intent(activity, PriceActivity.class);
            activity.startActivityForResult(price, 203);
            return true;
        case 6:
            Intent expert = new Intent(activity, ExpertSimpleActivity.class);
            activity.startActivityForResult(expert, 204);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Clearing before the mode check leaves the menu empty in selection mode.
        menu.clear();
        if (!mSelectionMode)
            prepareCommonMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (processCommonMenu(this, item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results returned with RESULT_OK are acted on.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            // The login check runs at start and again after the profile screen (request 201) returns RESULT_OK.
            case 201:
                loginIfNeeded();
                break;
            default:
                break;
            }
        }
    }

}
