/*
 * Caches the list of years. getSorted returns all year rows newest first and, when autoUpdate is
 * set, starts a download if none exist or any is older than CACHE_TIME. replace drops every year
 * row before inserting the new list.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelChromeYear;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderChromeYear;
import com.minoza.app.utils.Utils;

import java.util.Comparator;
import java.util.Vector;

public class TableChromeYear extends BaseTable {
	public TableChromeYear(MainDbInterface db) {
		super(db);
	}

	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/chromeYear");
	}
	
	public Vector<ModelChromeYear> getSorted(boolean autoUpdate) {
		Vector<ModelChromeYear> retVal = new Vector<ModelChromeYear>();
		
		boolean expired = false;
		// There is no selection, so every stored year is read.
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderChromeYear.ALL_FIELDS, null, null, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					ModelChromeYear model = new ModelChromeYear(cursor);
					if (System.currentTimeMillis() - model.getModified() > MainDbInterface.CACHE_TIME)
						expired = true;
					retVal.add(model);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		Utils.insertionSort(retVal, new Comparator<ModelChromeYear>() {
			@Override
			public int compare(ModelChromeYear lhs, ModelChromeYear rhs) {
				// Negating the comparison sorts in descending order, so a 2015 entry comes before
				// 2014.
				return -lhs.getYear().compareTo(rhs.getYear());
			}});
		
		if (autoUpdate && (expired || retVal.size() == 0)) {
			try {
				MinoZa.getNetService().downloadYears();
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	public void replace(Vector<ModelChromeYear> years) {
		// deleteAll from BaseTable clears the whole table because years have no narrower key; a
		// null or empty list leaves the table empty.
		deleteAll();
		bulkInsert(years);
	}
	
	public void bulkInsert(Vector<ModelChromeYear> years) {
		if (years == null || years.size() == 0)
			return;
		ContentValues cv[] = new ContentValues[years.size()];
		int idx = 0;
		for (ModelChromeYear m : years) {
			// modify() is called before the values are read so its effect reaches the stored row.
			m.modify();
			cv[idx++] = m.getContentValues();
		}
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
