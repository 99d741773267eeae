/*
 * Caches division rows per year in the content provider. getSorted reads them, sorts them by name
 * and, when asked, starts a network download if the cache is empty or stale. replace and
 * bulkInsert write the downloaded result back. Staleness compares each row's modified time against
 * MainDbInterface.CACHE_TIME.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelChromeDivision;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderChromeDivision;
import com.minoza.app.utils.Utils;

import java.util.Comparator;
import java.util.Vector;

public class TableChromeDivision extends BaseTable {
	public TableChromeDivision(MainDbInterface db) {
		super(db);
	}

	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY	+ "/chromeDivision");
	}

	public ModelChromeDivision get(long id) {
		ModelChromeDivision retVal = null;
		
		// An id of 0 returns null without querying; otherwise the first matching row is used.
		if (id != 0) {
			Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderChromeDivision.ALL_FIELDS, "division_id=" + id, null, null);
			if (cursor != null) {
				if (!cursor.moveToFirst())
					cursor.close();
				else {
					retVal = new ModelChromeDivision(cursor);
					cursor.close();
				}
			}
		}

		return retVal;
	}

	public Vector<ModelChromeDivision> getSorted(String year, boolean autoUpdate) {
		Vector<ModelChromeDivision> retVal = new Vector<ModelChromeDivision>();
		
		boolean expired = false;
		// year is bound as a selection argument rather than concatenated.
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderChromeDivision.ALL_FIELDS, "year = ?", new String[] { year }, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					ModelChromeDivision model = new ModelChromeDivision(cursor);
					// One old row marks the whole year as expired; for example, a row modified 11
					// minutes ago gives 660000 > 600000.
					if (System.currentTimeMillis() - model.getModified() > MainDbInterface.CACHE_TIME)
						expired = true;
					retVal.add(model);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		Utils.insertionSort(retVal, new Comparator<ModelChromeDivision>() {
			@Override
			public int compare(ModelChromeDivision lhs, ModelChromeDivision rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}});
		
		// Download errors are ignored, and the cached list, possibly stale or empty, is returned
		// either way.
		if (autoUpdate && (expired || retVal.size() == 0)) {
			try {
				MinoZa.getNetService().downloadDivisionsForYear(year);
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	public void replace(String year, Vector<ModelChromeDivision> divisions) {
		// Only that year's rows are removed; a null or empty list then inserts nothing, which
		// leaves the year empty.
		mDb.mCtx.getContentResolver().delete(getUri(), "year= ?", new String[] { year } );
		bulkInsert(divisions);
	}
	
	public void bulkInsert(Vector<ModelChromeDivision> divisions) {
		if (divisions == null || divisions.size() == 0)
			return;
		ContentValues cv[] = new ContentValues[divisions.size()];
		int idx = 0;
		for (ModelChromeDivision m : divisions) {
			// modify() runs before getContentValues() so whatever it changes is included in the
			// stored row.
			m.modify();
			cv[idx++] = m.getContentValues();
		}
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
