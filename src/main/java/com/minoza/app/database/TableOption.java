package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelOption;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderOption;

import java.util.Vector;

/**
 * Content-provider access to style options, keyed by style id.
 */
public class TableOption extends BaseTable {

	public TableOption(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/option");
	}

	/**
	 * Gets options for a given style from the database.
	 * 
	 * @param styleId
	 *            the style to retrieve options for
	 * @return Vector<ModelOption>
	 */
	public Vector<ModelOption> getList(long styleId, boolean bAutoRefresh) {
		boolean bRefresh = false;

		Vector<ModelOption> retVal = new Vector<ModelOption>();

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), 
				ProviderOption.ALL_FIELDS, "style_id=" + styleId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelOption model = new ModelOption(cursor);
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
		// Refresh runs only when requested and the data is stale or absent; errors are ignored and
		// cached rows returned.
		if (bAutoRefresh && (bRefresh || retVal.size() == 0)) {
			try {
				// The second argument selects the option part of the style configuration, distinct
				// from the value editorials use.
				MinoZa.getNetService().downloadConfigurationForStyle(styleId,
						5);
			} catch (Exception e) {
				// ignore for now
			}
		}

		return retVal;
	}

	/**
	 * Replaces all options for a style in the database with the specified ones.
	 * 
	 * @param options
	 *            the option to store in the database
	 */
	public void replace(long styleId, Vector<ModelOption> options) {
		// Deleting by style first keeps replace from piling duplicate options onto old ones.
		mDb.mCtx.getContentResolver().delete(getUri(), 
				"style_id=" + styleId, null);
		bulkInsert(options);
	}

	/**
	 * Bulk inserts options into the database for a specified style.
	 * 
	 * @param options
	 *            the options to store in the database
	 */
	public void bulkInsert(Vector<ModelOption> options) {
		if (options == null || options.size() == 0)
			return;

		ContentValues[] cv = new ContentValues[options.size()];
		int index = 0;
		for (ModelOption model : options) {
			// Resets the modified time so the inserted options count as fresh.
			model.modify();
			cv[index++] = model.getContentValues();
		}

		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}

}
