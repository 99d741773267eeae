/*
 * Runs the price screen, which has a map, a header fragment that depends on whether a dealer is
 * known, and a button that opens the dealer locator. Coordinates come from the platform
 * LocationManager: the last known fix at start, then network updates while the activity is
 * resumed. Each fix that arrives with no dealer set forces a dealer lookup in the local database,
 * and a download-finished broadcast runs the same lookup without forcing. The first dealer found,
 * or null, goes to updateDealerInfo, which swaps the with-dealer and no-dealer fragments in the
 * price_header container. Choosing a dealer leads to VIN entry, and the manual-entry result
 * (request 501) comes back to this activity.
 */
package com.minoza.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDealer;

import java.util.Vector;

public class PriceActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Restored from saved state by its dealer id; while it stays null, every location fix forces a
     * dealer lookup.
     */
    ModelDealer mDealer;
    AppPreferences mPrefs;
    MainDbInterface mDb;
    FloatingButtonsLayout mContentView;
    TreeViewGroup mTree;
    ButtonHeader mHeader;
    /**
     * Position in degrees, starting at 0; updateDealers does no lookup while either value is 0.
     */
    double mLat, mLon;

    /**
     * Header fragments last created or found by updateDealerInfo, which uses the field of the
     * other kind to remove it before showing the new one.
     */
    PriceWithDealerFragment mPriceWithDealerFrag;
    PriceNoDealerFragment mPriceNoDealerFrag;

    /**
     * Wall-clock milliseconds of the latest updateDealers call, stamped even when that call
     * returns early.
     */
    long mLastUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);
        // No updates yet
        mLastUpdate = 0;
        mLat = 0;
        mLon = 0;

        // A fresh start has no dealer; after recreation, the id stored by onSaveInstanceState is
        // turned back into a ModelDealer through the dealer table.
        if ( savedInstanceState == null ) {
            Bundle extras = getIntent().getExtras();

        } else {
            // Restore state
            if ( savedInstanceState.containsKey("dealerId") )
                mDealer = mDb.mTblDealer.get(savedInstanceState.getString("dealerId"));
        }


        setContentView(R.layout.activity_price);

        final ActionBar ab = getActionBar();
        if ( null != ab ) {
            ab.setTitle("Price");
        }

        // Get the LocationManager object from the System Service LOCATION_SERVICE
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Create a criteria object to retrieve provider
        Criteria criteria = new Criteria();

        // Get the name of the best provider
        String bestProvider = locationManager.getBestProvider(criteria, false);

        // Get Current Location
        Location loc = locationManager.getLastKnownLocation(bestProvider);
        // getBestProvider was asked with enabledOnly false, so the chosen provider may be
        // disabled; getLastKnownLocation then returns null and the coordinates stay 0 until the
        // listener fires.
        if ( null != loc ) {
            mLat = loc.getLatitude();
            mLon = loc.getLongitude();
            mLat = MinoZa.DEBUG_LAT(mLat);
            mLon = MinoZa.DEBUG_LON(mLon);
        }
        mLat = MinoZa.DEBUG_LAT(mLat);
        mLon = MinoZa.DEBUG_LON(mLon);
        // The thresholds of 0 ms and 0 m deliver every network fix to locationListener; onPause
        // removes this registration and onResume adds it again.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                0, 0, locationListener);

        // On a fresh start mDealer is null, so this shows the no-dealer header.
        updateDealerInfo(mDealer);

        RelativeLayout locateDealer = (RelativeLayout) findViewById(R.id.locate_dealer);
        ((TextView) locateDealer.findViewById(R.id.list_item_basic_text)).setText(
                R.string.label_locate_dealer);
        locateDealer.setBackgroundColor(0xFF45A345);

        // The activity finishes right after starting the locator, so onActivityResult here never
        // receives request 202.
        locateDealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PriceActivity.this, LocateActivity.class);
                startActivityForResult(i, 202);
                PriceActivity.this.finish();
            }
        });

        // Each finished download reruns the dealer lookup without forcing; onDestroy unregisters
        // the receiver.
        registerReceiver(mDataUpdateReceiver,
                new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));

        // Get a handle to the Map Fragment
        mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

        // getMap can return null, and then no client is built; onConnected therefore only runs
        // when mMap is non-null.
        if (mMap != null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // Get tracker.
        Tracker t = ((MinoZa) getApplication()).getTracker(
                MinoZa.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("PriceActivity");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Only the dealer id is kept; onCreate maps it back through the database.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if ( mDealer != null )
            outState.putString("dealerId", mDealer.getDealerId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Connecting here and disconnecting in onPause means the fused client only runs while the
     * screen is in front.
     */
    @Override
    protected void onResume() {
        mGoogleApiClient.connect();
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
            0, 0, locationListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mGoogleApiClient.disconnect();
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver is not registered; the catch lets teardown
        // continue.
        try {
            unregisterReceiver(mDataUpdateReceiver);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The fused last location, which is null if none is known, centers the map at zoom 14 and
     * places one marker there; later fixes do not move the camera.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            LatLng currentLocation = new LatLng(mLastLocation.getLatitude(),
                    mLastLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));
            mMap.addMarker(new MarkerOptions()
                    .position(currentLocation));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * A null dealer selects the no-dealer header and a non-null one selects the with-dealer
     * header, after removing the other kind if a field holds it. A fragment already found by id is
     * kept as it is. Example: when a lookup returns dealer X while the no-dealer header is shown,
     * that header is removed and PriceWithDealerFragment.newInstance(X) replaces the contents of
     * price_header, tagged with its simple class name.
     */
    public void updateDealerInfo(ModelDealer d) {
        FragmentManager fm = getFragmentManager();
        if (d == null) {
            if (mPriceWithDealerFrag != null) {
                fm.beginTransaction().remove(mPriceWithDealerFrag).commit();
            }
            mPriceNoDealerFrag =
                    (PriceNoDealerFragment) fm.findFragmentById(R.id.fragment_price_no_dealer);
            if ( null == mPriceNoDealerFrag ) {
                mPriceNoDealerFrag = new PriceNoDealerFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.price_header, mPriceNoDealerFrag, mPriceNoDealerFrag.getClass().getSimpleName());
                ft.commit();
            }
        } else {
            if (mPriceNoDealerFrag != null) {
                fm.beginTransaction().remove(mPriceNoDealerFrag).commit();
            }
            mPriceWithDealerFrag =
                    (PriceWithDealerFragment) fm.findFragmentById(R.id.fragment_price_with_dealer);
            if (null == mPriceWithDealerFrag) {
                mPriceWithDealerFrag = PriceWithDealerFragment.newInstance(d.getDealerId());
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.price_header, mPriceWithDealerFrag, mPriceWithDealerFrag.getClass().getSimpleName());
                ft.commit();
            }
        }
    }

    /**
     * bForceUpdate goes straight to getList; the first entry of the returned list, or null for an
     * empty list, becomes the header's dealer.
     */
    public void updateDealers(boolean bForceUpdate) {
        final ModelDealer dealer;
        mLastUpdate = System.currentTimeMillis();

        // Exactly 0 means no fix yet, so the header stays as it is.
        if (mLat == 0 || mLon == 0)
            return;

        Vector<ModelDealer> dealers = mDb.mTblDealer.getList(mLat, mLon, bForceUpdate);
        if ( 0 == dealers.size() )
            dealer = null;
        else
            dealer = dealers.elementAt(0);
        // dealer is final so the Runnable can capture it; runOnUiThread runs the Runnable at once
        // on the UI thread and posts it from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDealerInfo(dealer);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed child activities are ignored.
        if ( resultCode != RESULT_OK ) {
            return;
        }

        switch ( requestCode ) {
            default:
                break;

            // Manual VIN entry returns the typed VIN in the vin extra, which is handed on to open
            // the car.
            case 501:
                VinEntrySelectionActivity.openCar(this, intent.getStringExtra("vin"));
                break;
        }
    }

    /**
     * Logs event 20 for the dealer, then starts VIN entry: a barcode dealer gets the selection
     * screen with its id (request 500), any other dealer gets the manual screen (request 501,
     * handled above).
     */
    void openDealer(ModelDealer dealer) {

        // Any exception from posting the event is swallowed, so a network failure never stops
        // navigation.
        try {
            MinoZa.getNetService().postEvent(20, dealer.getDealerId());
        } catch (Exception e) {
        }

        if (dealer.isBarcode()) {
            Intent i = new Intent(PriceActivity.this, VinEntrySelectionActivity.class);
            i.putExtra("dealerId", dealer.getDealerId());
            startActivityForResult(i, 500);
        } else {
            Intent i = new Intent(PriceActivity.this, VinEntryManualActivity.class);
            startActivityForResult(i, 501);
        }
    }

    /**
     * The location manager
     */
    private LocationManager locationManager;

    /**
     * The map
     */
    private GoogleMap mMap;

    /**
     * The listener
     */
    private LocationSource.OnLocationChangedListener mListener;

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    /**
     * Hops to the UI thread before the unforced lookup, because updateDealers ends in fragment
     * transactions.
     */
    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent in) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDealers(false);
                }
            });
        }
    };

    /**
     * The location listener
     */
    LocationListener locationListener = new LocationListener() {

        // Every fix overwrites both coordinates; with the 0/0 thresholds, a forced lookup can
        // follow each network update while no dealer is set.
        @Override
        public void onLocationChanged(Location location) {
            mLat = location.getLatitude();
            mLon = location.getLongitude();
            mLat = MinoZa.DEBUG_LAT(mLat);
            mLon = MinoZa.DEBUG_LON(mLon);

            if (mDealer == null) {
                updateDealers(true);
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

}
