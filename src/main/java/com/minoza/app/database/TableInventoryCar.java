package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelInventoryCar;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderInventoryCar;

import java.util.Vector;

/**
 * Content-provider access to inventory cars, keyed by vin.
 */
public class TableInventoryCar extends BaseTable {

	public TableInventoryCar(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/inventoryCar");
	}

	/**
	 * Returns an Inventory Car from the database.
	 * 
	 * @param vin
	 *            the vin of the inventory car to retrieve
	 * @return ModelInventoryCar
	 */
	public ModelInventoryCar get(String vin, boolean bAutoRefresh) {
		boolean bRefresh = false;
		ModelInventoryCar car = null;

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), 
				ProviderInventoryCar.ALL_FIELDS, "vin = ?",
				new String[] { vin }, null);
		if (cursor != null) {
			// Only the first row for the vin is read, even though replace can store several
			// entries per vin.
			if (cursor.moveToFirst()) {
				car = new ModelInventoryCar(cursor);
				// stale after ten minutes
				if (System.currentTimeMillis() - car.getModified() > 
						MainDbInterface.CACHE_TIME) {
					bRefresh = true;
				}
			}
			cursor.close();
		}
		
		// A missing car also triggers a download, so the first call for an unknown vin returns
		// null while data is fetched.
		if (bAutoRefresh && (bRefresh || car == null)) {
			try {
				MinoZa.getNetService()
						.downloadInventoryCar(vin);
			} catch (Exception e) {
				// ignore for now
			}
		}

		return car;
	}

	/**
	 * Replaces all inventory car entries for a vin in the database with the
	 * specified ones.
	 * 
	 * @param vin
	 *            the vin of the inventory car to replace
	 * @param details
	 *            the inventory car entries to store in the database
	 */
	public void replace(String vin, Vector<ModelInventoryCar> details) {
		// The vin is a bound argument, so it is matched literally; all entries for it are removed
		// before insert.
		mDb.mCtx.getContentResolver().delete(getUri(), "vin = ?", 
				new String[] { vin });
		bulkInsert(details);
	}
	
	/**
	 * Bulk inserts inventory cars into the database.
	 * 
	 * @param details
	 *            the inventory car entries to store in the database
	 */
	public void bulkInsert(Vector<ModelInventoryCar> details) {
		if (details == null || details.size() == 0)
			return;

		ContentValues[] cv = new ContentValues[details.size()];
		int index = 0;
		for (ModelInventoryCar car : details) {
			// Resets each car's modified time so get treats it as fresh for ten minutes.
			car.modify();
			cv[index++] = car.getContentValues();
		}

		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}

}
