/*
 * Base for provider-backed tables; each subclass supplies a URI, and deleteAll wipes every row
 * there.
 */
package com.minoza.app.database;

import android.net.Uri;

abstract public class BaseTable {
	MainDbInterface mDb;

	public BaseTable(MainDbInterface db) {
		mDb = db;
	}
	
	abstract Uri getUri();

	
	public void deleteAll() {
		mDb.mCtx.getContentResolver().delete(getUri(), null, null);
	}

}
