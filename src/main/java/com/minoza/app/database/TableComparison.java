/*
 * Caches comparison rows for a pair of styles. getList reads rows stored under style1_id and
 * style2_id, and may call downloadAdvantages when none exist or one is older than CACHE_TIME.
 * replace swaps the pair's rows.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelComparison;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderComparison;

import java.util.Vector;

public class TableComparison extends BaseTable {
	public TableComparison(MainDbInterface db) {
		super(db);
	}

	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/comparison");
	}

	public Vector<ModelComparison> getList(long style1Id, long style2Id, boolean autoUpdate) {
		Vector<ModelComparison> retVal = new Vector<ModelComparison>();
		
		boolean expired = false;
		// The pair is ordered: rows stored for (A, B) are not found when asking for (B, A).
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderComparison.ALL_FIELDS, "style1_id = " + style1Id + " AND style2_id=" + style2Id, null, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					ModelComparison model = new ModelComparison(cursor);
					if (System.currentTimeMillis() - model.getModified() > MainDbInterface.CACHE_TIME)
						expired = true;
					retVal.add(model);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		// Network failures are swallowed, and whatever was cached is returned.
		if (autoUpdate && (expired || retVal.size() == 0)) {
			 try {
				 MinoZa.getNetService().downloadAdvantages(style1Id, style2Id);
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	public void replace(long style1Id, long style2Id, Vector<ModelComparison> advantages) {
		// Deletes exactly the rows getList would read for this ordered pair before inserting the
		// new advantages.
		mDb.mCtx.getContentResolver().delete(getUri(), "style1_id = " + style1Id + " AND style2_id = " + style2Id, null);
		bulkInsert(advantages);
	}	
	
	public void bulkInsert(Vector<ModelComparison> models) {
		if (models == null || models.size() == 0)
			return;
		ContentValues cv[] = new ContentValues[models.size()];
		int idx = 0;
		for (ModelComparison b : models) {
			// modify() precedes getContentValues() so its change is saved with each row.
			b.modify();
			cv[idx++] = b.getContentValues();
		}
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
