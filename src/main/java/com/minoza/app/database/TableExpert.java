package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelExpert;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderExpert;

import java.util.Vector;

/**
 * Content-provider access to the expert list, which is kept as a single global set.
 */
public class TableExpert extends BaseTable {

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/expert");
	}
	
	public TableExpert(MainDbInterface db) {
		super(db);
	}

	public Vector<ModelExpert> getList(boolean bAutoRefresh) {
		boolean bRefresh = false;
		Vector<ModelExpert> retVal = new Vector<ModelExpert>();

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), 
				ProviderExpert.ALL_FIELDS, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelExpert model = new ModelExpert(cursor);
					// stale after two minutes
					if (System.currentTimeMillis() - model.getModified() > 
							MainDbInterface.EXPERT_CACHE_TIME) {
						bRefresh = true;
					}
					retVal.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		// Download failures are swallowed; the cached list, possibly empty, is returned either
		// way.
		if (bAutoRefresh && (bRefresh || retVal.size() == 0)) {
			try {
				MinoZa.getNetService().downloadExperts();
			} catch (Exception e) {
				// ignore for now
			}
		}

		return retVal;
	}
	
	/**
	 * Replaces all experts in the database with the specified ones.
	 * 
	 * @param vecExperts
	 *            the list of experts to store in the database
	 */
	public void replace(Vector<ModelExpert> vecExperts) {
		// Passing no selection deletes every expert row before the new list is inserted.
		mDb.mCtx.getContentResolver().delete(getUri(), null, null);
		bulkInsert(vecExperts);
	}
	
	/**
	 * Bulk inserts experts into the database.
	 * 
	 * @param vecExperts
	 *            the list of experts to store in the database
	 */
	public void bulkInsert(Vector<ModelExpert> vecExperts) {
		if (vecExperts == null || vecExperts.size() == 0)
			return;

		ContentValues[] cv = new ContentValues[vecExperts.size()];
		int index = 0;
		for (ModelExpert model : vecExperts) {
			// Stamping the modified time here is what makes freshly downloaded experts count as
			// fresh.
			model.modify();
			cv[index++] = model.getContentValues();
		}

		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
	
}
