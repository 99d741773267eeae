/*
 * Caches colors per style. getList returns the stored rows for a style in provider order,
 * unsorted, and optionally starts downloadColors when they are missing or older than CACHE_TIME.
 * replace swaps the style's whole set.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelColor;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderColor;

import java.util.Vector;

public class TableColor extends BaseTable {
	public TableColor(MainDbInterface db) {
		super(db);
	}

	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/color");
	}

	public Vector<ModelColor> getList(long styleId, boolean autoUpdate) {
		Vector<ModelColor> retVal = new Vector<ModelColor>();
		
		boolean expired = false;
		// styleId is a long concatenated into the selection, so no selection arguments are needed.
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderColor.ALL_FIELDS, "style_id=" + styleId, null, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					ModelColor model = new ModelColor(cursor);
					// A single row past the 600000 ms limit is enough to request a refresh for the
					// whole style.
					if (System.currentTimeMillis() - model.getModified() > MainDbInterface.CACHE_TIME)
						expired = true;
					retVal.add(model);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		if (autoUpdate && (expired || retVal.size() == 0)) {
			try {
				MinoZa.getNetService().downloadColors(styleId);
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	public void replace(long styleId, Vector<ModelColor> colors) {
		// A null or empty list clears the style's colors and inserts nothing.
		mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null );
		bulkInsert(colors);
	}
	
	public void bulkInsert(Vector<ModelColor> models) {
		if (models == null || models.size() == 0)
			return;
		ContentValues cv[] = new ContentValues[models.size()];
		int idx = 0;
		for (ModelColor b : models) {
			// Each row is stamped via modify() before its values are read.
			b.modify();
			cv[idx++] = b.getContentValues();
		}
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
