/*
 * Caches model rows keyed by year and division. getSorted reads them sorted by name and may
 * trigger a download for that pair when the cache is empty or older than CACHE_TIME. replace
 * clears the pair before bulkInsert stores the fresh set.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelChromeModel;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderChromeModel;
import com.minoza.app.utils.Utils;

import java.util.Comparator;
import java.util.Vector;

public class TableChromeModel extends BaseTable {
	public TableChromeModel(MainDbInterface db) {
		super(db);
	}

	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/chromeModel");
	}

	public ModelChromeModel get(long id) {
		ModelChromeModel retVal = null;
		
		// An id of 0 yields null with no query; only the first matching row is read.
		if (id != 0) {
			Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderChromeModel.ALL_FIELDS, "model_id=" + id, null, null);
			if (cursor != null) {
				if (!cursor.moveToFirst())
					cursor.close();
				else {
					retVal = new ModelChromeModel(cursor);
					cursor.close();
				}
			}
		}

		return retVal;
	}

	public Vector<ModelChromeModel> getSorted(String year, long divisionId, boolean autoUpdate) {
		Vector<ModelChromeModel> retVal = new Vector<ModelChromeModel>();
		
		boolean expired = false;
		// year is a bound argument, while the numeric divisionId is appended to the selection
		// text.
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderChromeModel.ALL_FIELDS, "year = ? AND division_id=" + divisionId, new String[] { year }, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					ModelChromeModel model = new ModelChromeModel(cursor);
					// Any single row older than CACHE_TIME, such as one 15 minutes old (900000 >
					// 600000 ms), flags the pair as expired.
					if (System.currentTimeMillis() - model.getModified() > MainDbInterface.CACHE_TIME)
						expired = true;
					retVal.add(model);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		// Names compare with String.compareTo, so the ordering is case-sensitive and uppercase
		// letters sort before lowercase.
		Utils.insertionSort(retVal, new Comparator<ModelChromeModel>() {
			@Override
			public int compare(ModelChromeModel lhs, ModelChromeModel rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}});
		
		if (autoUpdate && (expired || retVal.size() == 0)) {
			try {
				MinoZa.getNetService().downloadModelsForYearDivision(year, divisionId);
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	public void replace(String year, long divisionId, Vector<ModelChromeModel> models) {
		// The delete uses the same year and division filter as getSorted, so rows of other
		// divisions in that year stay.
		mDb.mCtx.getContentResolver().delete(getUri(), "year= ? AND division_id=" + divisionId, new String[] { year } );
		bulkInsert(models);
	}	

	public void bulkInsert(Vector<ModelChromeModel> models) {
		if (models == null || models.size() == 0)
			return;
		ContentValues cv[] = new ContentValues[models.size()];
		int idx = 0;
		for (ModelChromeModel m : models) {
			m.modify();
			cv[idx++] = m.getContentValues();
		}
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
