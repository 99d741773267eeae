/*
 * Caches consumer-info rows per style, split by type name. getList reads one type and may trigger
 * a configuration download for the style when those rows are missing or stale. replace rewrites
 * every type for the style at once.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelConsumerInfo;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderConsumerInfo;

import java.util.Vector;

public class TableConsumerInfo extends BaseTable {
	public TableConsumerInfo(MainDbInterface db) {
		super(db);
	}

	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/consumerInfo");
	}
	
	public Vector<ModelConsumerInfo> getList(long styleId, String typeName, boolean autoUpdate) {
		Vector<ModelConsumerInfo> retVal = new Vector<ModelConsumerInfo>();
		
		boolean expired = false;
		// typeName is bound as an argument, while styleId is concatenated as a number.
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), ProviderConsumerInfo.ALL_FIELDS, "style_id=" + styleId + " AND type_name = ?", new String[] { typeName }, null);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					ModelConsumerInfo info = new ModelConsumerInfo(cursor);
					// Expiry is judged only on rows of the requested type, so the ages of other
					// types do not matter here.
					if (System.currentTimeMillis() - info.getModified() > MainDbInterface.CACHE_TIME)
						expired = true;
					retVal.add(info);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		if (autoUpdate && (expired || retVal.size() == 0)) {
			try {
				// configuration type of consumer info
				MinoZa.getNetService().downloadConfigurationForStyle(styleId, 4);
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	public void replace(long styleId, Vector<ModelConsumerInfo> infos) {
		// Unlike getList, this delete ignores type_name, so infos must hold every type for the
		// style or the missing types are lost.
		mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null );
		bulkInsert(infos);
	}
	
	public void bulkInsert(Vector<ModelConsumerInfo> models) {
		if (models == null || models.size() == 0)
			return;
		ContentValues cv[] = new ContentValues[models.size()];
		int idx = 0;
		for (ModelConsumerInfo b : models) {
			b.modify();
			cv[idx++] = b.getContentValues();
		}
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
