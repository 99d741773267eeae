/*
 * Caches dealers by location. getIdsInArea scans every stored dealer and keeps the rowids within
 * DEALER_DISTANCE of a point, and getList and replace use that id list to read or clear the area.
 * getList may call downloadDealersInArea when the area is empty or stale. commit replaces one
 * dealer by dealer_id.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelDealer;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderDealer;

import java.util.Vector;

public class TableDealer extends BaseTable {
	public TableDealer(MainDbInterface db) {
		super(db);
	}

	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/dealer");
	}

	/**
	 * It is compared with Location.distanceTo, so the value is in metres.
	 */
	public final static float DEALER_DISTANCE = 804.672f;
	
	/**
	 * Returns a comma-separated list such as "3,7,12", or an empty string when no dealer lies in
	 * range. The cost grows with the whole table because every row is checked.
	 */
	private String getIdsInArea(double lat, double lon) {
		StringBuffer retVal = new StringBuffer("");
		
		Location center = new Location("");
		// Reused for every row instead of allocating a Location per dealer.
		Location dealerLoc = new Location("");
		center.setLatitude(lat);
		center.setLongitude(lon);

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), new String[] { "rowid", "lat", "lon" }, null, null, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					dealerLoc.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));
					dealerLoc.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lon")));
					// The check is inclusive, so a dealer exactly at the limit is included.
					if (dealerLoc.distanceTo(center) <= DEALER_DISTANCE) {
						if (retVal.length() != 0)
							retVal.append(",");
						retVal.append(cursor.getLong(cursor.getColumnIndexOrThrow("rowid")));
					}
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		return retVal.toString();
	}
	
	public ModelDealer get(String dealerId) {
		ModelDealer retVal = null;
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderDealer.ALL_FIELDS, "dealer_id = ?", new String[] { dealerId }, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				retVal = new ModelDealer(cursor);
			}
			cursor.close();
		}
		return retVal;		
	}
	
	public ModelDealer getDefaultDealer() {
		return ModelDealer.getDefault();
	}

	public Vector<ModelDealer> getList(double lat, double lon, boolean autoUpdate) {
		Vector<ModelDealer> retVal = new Vector<ModelDealer>();
		boolean expired = false;
		
		String ids =  getIdsInArea(lat, lon);
		// Skips the query when no ids were found, since an empty list would produce a "rowid in
		// ()" clause.
		if (ids.length() != 0) {
			Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderDealer.ALL_FIELDS, "rowid in (" + ids + ")", null, null);
			if (cursor != null) {
				
				if (cursor.moveToFirst()) {
					do {
						ModelDealer model = new ModelDealer(cursor);
						if (System.currentTimeMillis() - model.getModified() > MainDbInterface.CACHE_TIME)
							expired = true;
						retVal.add(model);
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		}
		
		if (autoUpdate && (expired || retVal.size() == 0)) {
			try {
				MinoZa.getNetService().downloadDealersInArea(lat, lon);
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	public void replace(double lat, double lon, Vector<ModelDealer> dealers) {
		String ids =  getIdsInArea(lat, lon);
		// Only dealers currently inside the circle are removed, so rows elsewhere survive; new
		// dealers are inserted regardless of their position.
		if (ids.length() != 0)
			mDb.mCtx.getContentResolver().delete(getUri(), "rowid in (" + ids + ")" , null);
		bulkInsert(dealers);
	}	
	
	public void commit(ModelDealer dealer) {
		// Delete-then-insert keeps one row per dealer_id; unlike bulkInsert, this does not call
		// modify(), so the dealer is stored as given.
		mDb.mCtx.getContentResolver().delete(getUri(), "dealer_id = ?", new String[] { dealer.getDealerId() } );
		mDb.mCtx.getContentResolver().insert(getUri(), dealer.getContentValues());
	}

	public void bulkInsert(Vector<ModelDealer> dealers) {
		if (dealers == null || dealers.size() == 0)
			return;
		ContentValues cv[] = new ContentValues[dealers.size()];
		int idx = 0;
		for (ModelDealer b : dealers) {
			b.modify();
			cv[idx++] = b.getContentValues();
		}
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
