/*
 * Shows one dealer looked up by id in the local database: its name, address, a map centred on its
 * location with a marker, and rows for directions, calling and booking an appointment. The id
 * comes from the saved state when there is one, otherwise from the launching intent's extras, and
 * onSaveInstanceState writes it back under the same "dealerId" key so a recreated screen finds the
 * same dealer. If no dealer matches, the activity finishes without building any views. The screen
 * view is also reported to the analytics tracker.
 */
package com.minoza.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDealer;
import com.minoza.app.utils.Utils;

public class DealerViewActivity extends Activity {
	private GoogleMap mMap;
    private MainDbInterface mDb;
    private ModelDealer mDealer;
    private TextView textDealerName;
    private TextView textDealerInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDb = new MainDbInterface(this);
        // After a recreation the saved bundle holds the id stored by onSaveInstanceState; on a
        // first launch it comes from the intent extras.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        String dealerId = bundle.getString("dealerId");
        mDealer = mDb.mTblDealer.get(dealerId);

        if(mDealer == null) {
            finish();
        } else {
            
            setContentView(R.layout.activity_dealerview);
            
            // Set the title bar of the Action Bar to display the dealer details.
            ActionBar ab = getActionBar();
            if (ab != null)
            	ab.setTitle("Dealer Details");
            
            
            textDealerName = (TextView) findViewById(R.id.textDealerName);
            textDealerInfo = (TextView) findViewById(R.id.textDealerInfo);
            
            textDealerName.setText(mDealer.getName());
            textDealerInfo.setText(mDealer.getDisplayAddress());
            // getMap can return null, hence the check below; the rest of the screen is still built
            // without a map position or marker.
            mMap = ((MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            
            // Check if we were successful in obtaining the map.
    		if (mMap != null) {
    			LatLng dealer = new LatLng(mDealer.getLat(), mDealer.getLon()); 
    			// Centres on the dealer at zoom level 14.
    			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dealer, 14f));
    			mMap.addMarker(new MarkerOptions()
    								.position(dealer)
    									.title(mDealer.getName()));
    		}
            
            
    		RelativeLayout getDirections = (RelativeLayout) findViewById(R.id.get_directions);
    		
    		 // Each action row is the same list-item layout, so its label is found by the shared
    		 // list_item_basic_text id and the name variable is reused.
    		 TextView name = (TextView) getDirections.findViewById(R.id.list_item_basic_text);
             name.setText(R.string.label_get_directions);
    		
             getDirections.setOnClickListener(new OnClickListener() {
             	public void onClick(View view) {
             		try {
             			// The geo URI's query holds "lat,lon (name)" so a maps app shows a
             			// labelled pin; any failure, such as no app to handle it, is swallowed and
             			// the tap does nothing.
             			startActivity(new Intent(Intent.ACTION_VIEW,
             			        		 Uri.parse(String.format("geo:0,0?q=%f,%f (%s)",
             			        				 								mDealer.getLat(), mDealer.getLon(), mDealer.getName()))));
             		} catch (Exception e) {
             		}
             	}
             });
             
             RelativeLayout callDealer = (RelativeLayout) findViewById(R.id.call_dealer);
      		
      		 name = (TextView) callDealer.findViewById(R.id.list_item_basic_text);
             name.setText(R.string.label_call_dealership);
    		
             callDealer.setOnClickListener(new OnClickListener() {
             	public void onClick(View view) {
             		// Asks for confirmation first; ACTION_DIAL only opens the dialer with the
             		// number filled in and does not place the call.
             		AlertDialog.Builder alert = new AlertDialog.Builder(DealerViewActivity.this);
		    		alert.setTitle(R.string.alert_call_dealer);
		    		alert.setNegativeButton(R.string.button_cancel, null);
		    		alert.setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				try {
		                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts(
		                        				"tel", Utils.formatPhoneForDialing(mDealer.getPhone()), null)));
		                    } catch (Exception ex) {
		                    }
		    			}
		    		});
	    		
		    		alert.show();
             	}
             });
             
             RelativeLayout makeAppointment = (RelativeLayout) findViewById(R.id.make_appointment);
       		
       		 name = (TextView) makeAppointment.findViewById(R.id.list_item_basic_text);
             name.setText(R.string.label_make_appointment);
    		
             makeAppointment.setOnClickListener(new OnClickListener() {
             	public void onClick(View view) {
             		Intent intent = new Intent(DealerViewActivity.this, AppointmentViewActivity.class);
                    // The appointment screen receives the dealer id under the same "dealerId" key
                    // used here.
                    intent.putExtra("dealerId", mDealer.getDealerId());
                    startActivityForResult(intent, 504);
             	}
             });
             
             // Register with Google Analytics.
     		Tracker t = ((MinoZa)getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
     		t.setScreenName("DealerViewActivity");
     		t.send(new HitBuilders.AppViewBuilder().build());
        }
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mDealer is null when onCreate finished early; then no id is saved.
        if(mDealer != null)
            outState.putString("dealerId", mDealer.getDealerId());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 501:
                // An OK result for request 501 hands the returned "vin" extra to
                // VinEntrySelectionActivity.openCar.
                VinEntrySelectionActivity.openCar(this, data.getStringExtra("vin"));
                break;
            }
        }
    }
}
