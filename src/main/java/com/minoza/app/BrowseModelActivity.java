/*
 * Lists the models of one division, grouped by model year with newer years first; the division id
 * arrives as the "divisionId" extra or from saved state. A tap either returns the model id to a
 * caller in selection mode or opens BrowseStyleActivity for that model. Download and
 * image-download broadcasts are not handled at once: each one restarts a one-second timer on a
 * Handler, and only when the timer fires does fillData rebuild the tree, so a burst of broadcasts
 * costs one reload. The options menu comes from BrowseDivisionActivity's shared helpers.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class BrowseModelActivity extends Activity
{
    FloatingButtonsLayout mContentView;
    TreeViewGroup         mTree;
    MainDbInterface       mDb;
    AppPreferences        mPrefs;

    ButtonHeader mHeader;

    /**
     * Identifies which division's models are listed; it is read in onCreate and written back in
     * onSaveInstanceState.
     */
    long    mDivisionId;
    boolean mSelectionMode;

    /**
     * Message code used only for the delayed reload passed between mDataUpdateReceiver and
     * mBroadcastHandler.
     */
    private static final int UPDATE_BROADCAST_MSG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPrefs = new AppPreferences(this);

        mDb = new MainDbInterface(this);
        // Restored state takes precedence over the intent extras, and both use the same keys.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null && savedInstanceState.containsKey("selectionMode"))
            mSelectionMode = savedInstanceState.getBoolean("selectionMode");

        // getLong yields 0 when the key is absent. If the lookup below returns null, the screen
        // finishes at once, before any view or receiver is set up.
        mDivisionId = savedInstanceState.getLong("divisionId");

        ModelDivision d = mDb.mTblDivision.get(mDivisionId);
        // Finishing before registration means onDestroy's unregister call throws, which its try
        // block absorbs.
        if (d == null)
        {
            finish();
            return;
        }

        mHeader = new ButtonHeader(this);
        // The header shows the division's name rather than a fixed title.
        mHeader.setLabel(d.getName());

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
        // Image downloads also trigger a rebuild, so each rebuild calls getIcon again after an
        // image download finishes.
        filter.addAction("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED");
        registerReceiver(mDataUpdateReceiver, filter);

        // Get tracker.
        Tracker t = ((MinoZa) getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("BrowseModelActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        fillData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both keys match the ones onCreate reads, so a recreated activity shows the same division
        // in the same mode.
        outState.putLong("divisionId", mDivisionId);
        outState.putBoolean("selectionMode", mSelectionMode);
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

    /**
     * Receives the delayed message posted by the receiver; runOnUiThread makes sure fillData
     * touches the views on the UI thread.
     */
    Handler mBroadcastHandler = new Handler()
                              {
                                  @Override
                                  public void handleMessage(Message msg)
                                  {
                                      switch (msg.what)
                                      {
                                      case UPDATE_BROADCAST_MSG:
                                          runOnUiThread(new Runnable()
                                          {
                                              @Override
                                              public void run()
                                              {
                                                  fillData();
                                              }
                                          });

                                          break;
                                      }
                                  }
                              };

    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver()
                                          {
                                              @Override
                                              public void onReceive(Context context, Intent intent)
                                              {
                                                  // Coalesce bursts of download
                                                  // broadcasts into one delayed
                                                  // reload

                                                  if (mBroadcastHandler.hasMessages(UPDATE_BROADCAST_MSG))
                                                      mBroadcastHandler.removeMessages(UPDATE_BROADCAST_MSG);

                                                  // Removing any pending message before posting
                                                  // restarts the timer. Broadcasts at 0, 300 and 800
                                                  // ms therefore lead to a single reload at 1800 ms.
                                                  mBroadcastHandler.sendMessageDelayed(
                                                          mBroadcastHandler.obtainMessage(UPDATE_BROADCAST_MSG), 1000);
                                              }
                                          };

    /**
     * Rebuilds the tree from scratch, with one item per model in the order getSorted returns for
     * this division, then commits.
     */
    public void fillData()
    {
        Vector<ModelModel> models = mDb.mTblModel.getSorted(mDivisionId);

        mTree.reset();

        for (ModelModel model : models)
        {
            TreeViewGroup.TreeItem ti = new TreeViewGroup.TreeItem(this);
            ti.setCookie(model);
            ti.getDefaultView().setLabel(model.getName());

            ti.getDefaultView().setIcon(model.getIcon(this));
            // Icons get a fixed height of 44 units, scaled through Utils.scale.
            ti.getDefaultView().setIconHeight(Utils.scale(44.0F));
            ti.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.disclosure));

            ti.getDefaultView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TreeViewGroup.TreeItem ti = ((TreeViewGroup.DefaultTreeItemView) v).getTreeItem();
                    ModelModel model = (ModelModel) ti.getCookie();

                    if (mSelectionMode)
                    {
                        Intent returnData = new Intent();
                        // The "modelId" extra is the key both the caller and BrowseStyleActivity
                        // read.
                        returnData.putExtra("modelId", model.getModelId());
                        setResult(RESULT_OK, returnData);
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(BrowseModelActivity.this, BrowseStyleActivity.class);
                        intent.putExtra("modelId", model.getModelId());
                        startActivityForResult(intent, 103);
                    }
                }
            });

            // The sort key is 3000 minus the year as four digits, putting newer years first: 2015
            // gives "0985", 2010 gives "0990" and 1999 gives "1001".
            TreeViewGroup.ItemGroup grp = mTree.getOrAddGroup(model.getYear(), Utils.strToLong(model.getYear()), String.format("%04d",
                    3000 - Utils.strToLong(model.getYear())));

            // Models with the same year string share one group, labelled with that year and keyed
            // by its numeric value.
            grp.getItems().add(ti);
        }
        mTree.commit();
    }

    /**
     * No request code is handled here, so results from BrowseStyleActivity (request 103) have no
     * effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
