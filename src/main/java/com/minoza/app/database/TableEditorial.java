package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelEditorial;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderEditorial;

import java.util.Vector;

/**
 * Content-provider access to editorials, keyed by style id.
 */
public class TableEditorial extends BaseTable {

	public TableEditorial(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/editorial");
	}

	/**
	 * Gets the editorials for a given style from the database.
	 * 
	 * @param styleId
	 *            the style to retrieve editorial for
	 * @return Vector<ModelEditorial>
	 */
	public Vector<ModelEditorial> getList(long styleId, boolean bAutoRefresh) {
		boolean bRefresh = false;
		Vector<ModelEditorial> retVal = new Vector<ModelEditorial>();

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), 
				ProviderEditorial.ALL_FIELDS, "style_id=" + styleId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelEditorial model = new ModelEditorial(cursor);
					// stale after ten minutes
					if (System.currentTimeMillis() - model.getModified() > 
							MainDbInterface.CACHE_TIME) {
						bRefresh = true;
					}
					retVal.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// A refresh is requested only when asked for, and then when data is stale or missing; the
		// cached rows are still returned at once, so the caller sees the old list until the
		// download lands.
		if (bAutoRefresh && (bRefresh || retVal.size() == 0)) {
			try {
				// The second argument selects which part of the style configuration to download.
				MinoZa.getNetService().downloadConfigurationForStyle(styleId,
						2);
			} catch (Exception e) {
				// ignore for now
			}
		}

		return retVal;
	}

	/**
	 * Replaces all editorials for a style in the database with the specified ones.
	 * 
	 * @param editorials
	 *            the editorial to store in the database
	 */
	public void replace(long styleId, Vector<ModelEditorial> editorials) {
		// Existing rows for the style are deleted before inserting, so the stored set matches the
		// given one exactly.
		mDb.mCtx.getContentResolver().delete(getUri(), 
				"style_id=" + styleId, null);
		bulkInsert(editorials);
	}

	/**
	 * Bulk inserts Editorial into the database for a specified style.
	 * 
	 * @param editorials
	 *            the editorial to store in the database
	 */
	public void bulkInsert(Vector<ModelEditorial> editorials) {
		if (editorials == null || editorials.size() == 0)
			return;

		ContentValues[] cv = new ContentValues[editorials.size()];
		int index = 0;
		for (ModelEditorial model : editorials) {
			// Each row is stamped as modified before insert, which resets the ten-minute staleness
			// clock.
			model.modify();
			cv[index++] = model.getContentValues();
		}

		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}

}
