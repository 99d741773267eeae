/*
 * Lists the styles of one model, grouped by drivetrain; the model id comes from the "modelId"
 * extra or from saved state. Each row shows the division and model names, the style name and its
 * MSRP, and a tap always opens StyleViewActivity. The model and division are looked up once in
 * onCreate and kept in fields that every fillData call relies on, so the screen finishes early if
 * either is missing. The first fill passes true to the style table and download broadcasts call
 * fillData(false); after each rebuild, a loading dialog is shown if the network service has a
 * request running.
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
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class BrowseStyleActivity extends Activity
{
    FloatingButtonsLayout mContentView;
    TreeViewGroup         mTree;
    MainDbInterface       mDb;
    AppPreferences        mPrefs;

    ButtonHeader   mHeader;
    ProgressDialog mProgress;

    long      mModelId;
    /**
     * Loaded once in onCreate; fillData uses this and mDivision for every row label, so neither
     * may be null after setup.
     */
    ModelModel mModel;
    ModelDivision mDivision;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPrefs = new AppPreferences(this);

        mDb = new MainDbInterface(this);
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();

        // An absent key gives 0; if the lookup below returns null, the screen finishes.
        mModelId = savedInstanceState.getLong("modelId");

        mModel = mDb.mTblModel.get(mModelId);
        if (mModel==null)
        {
            finish();
            return;
        }
        
        // The division is needed only for its name in the row label, yet a missing one still ends
        // the screen.
        mDivision = mDb.mTblDivision.get(mModel.getDivisionId());
        if (mDivision==null)
        {
            finish();
            return;
        }

        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_style));

        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTree.setBackgroundColor(Color.WHITE);

        LinearLayout ll = new LinearLayout(this);
        ll.addView(mTree);

        mContentView = new FloatingButtonsLayout(this, ll, (Button[]) null);

        mContentView.setHeader(mHeader);

        ll.setBackgroundColor(Color.WHITE);
        setContentView(mContentView);
        ll.setPadding(0, 0, 0, 0);

        IntentFilter filter = new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED");
        // Only DOWNLOAD_FINISHED is watched here, unlike the model screen, which also reacts to
        // image downloads.
        registerReceiver(mDataUpdateReceiver, filter);

        // Get tracker.
        Tracker t = ((MinoZa) getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("BrowseStyleActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // true is passed only on this first fill; every later fill from the receiver passes false.
        fillData(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the model id is saved, since this screen has no selection mode.
        outState.putLong("modelId", mModelId);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            unregisterReceiver(mDataUpdateReceiver);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        BrowseDivisionActivity.prepareCommonMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (BrowseDivisionActivity.processCommonMenu(this, item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver()
                                          {
                                              @Override
                                              public void onReceive(Context context, Intent intent)
                                              {
                                                  // Reload the list without
                                                  // starting another download
                                                  runOnUiThread(new Runnable()
                                                  {
                                                      @Override
                                                      public void run()
                                                      {
                                                          fillData(false);
                                                      }
                                                  });
                                              }
                                          };

    public void fillData(boolean fullDownload)
    {
        // Styles are read before the old dialog is dismissed, so the dialog stays up during the
        // query.
        Vector<ModelStyle> styles = mDb.mTblStyle.getSorted(mModelId, fullDownload);
        if (mProgress != null)
        {
            try
            {
                mProgress.dismiss();
            } catch (Exception ex)
            {
            }
        }

        mTree.reset();
        for (ModelStyle style : styles)
        {
            TreeViewGroup.TreeItem ti = new TreeViewGroup.TreeItem(this);
            // Links the view back to its item, which the click handler reads through getTreeItem.
            ti.getDefaultView().setTreeItem(ti);
            ti.setCookie(style);
            // The price is cast to int, dropping any fraction, and formatted with grouping
            // separators in the default locale, so 25999.99 shows as "$25,999".
            ti.getDefaultView().setRightLabel(String.format("$%,d", (int) style.getMsrp()));
            ti.getDefaultView().setLabel(mDivision.getName() + " " + mModel.getName());
            ti.getDefaultView().setDetails(style.getName());
            ti.getDefaultView().setIconHeight(Utils.scale(44.0F));
            ti.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.disclosure));

            ti.getDefaultView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TreeViewGroup.TreeItem ti = ((TreeViewGroup.DefaultTreeItemView) v).getTreeItem();
                    ModelStyle style = (ModelStyle) ti.getCookie();

                    Intent intent = new Intent(BrowseStyleActivity.this, StyleViewActivity.class);
                    intent.putExtra("styleId", style.getStyleId());
                    // Request code 104 is not acted on, since onActivityResult only calls the
                    // superclass.
                    startActivityForResult(intent, 104);
                }
            });

            // The drivetrain string serves as label and sort string and its hashCode as the
            // numeric key, so styles with the same drivetrain text land in one group.
            TreeViewGroup.ItemGroup grp = mTree.getOrAddGroup(style.getDrivetrain(), style.getDrivetrain().hashCode(),
                    style.getDrivetrain());

            grp.getItems().add(ti);
        }
        mTree.commit();

        try
        {
            // A null network service makes this call throw, and the empty catch absorbs it, so no
            // dialog appears. Otherwise the dialog is indeterminate and not cancelable, and it
            // lasts until the next fillData.
            if (MinoZa.getNetService().isRequestInProgress())
                mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
        } catch (Exception e)
        {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
