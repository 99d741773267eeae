/*
 * Keeps the set of style ids the user has saved, and holds each saved car's chosen options in the
 * separate saved-option table. Saving first deletes any earlier entry and its options, then
 * inserts a fresh row stamped with the current time, then writes the options. Deleting removes
 * both, so the two tables stay in step for a given style id.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.model.ModelSavedCarOption;
import com.minoza.app.provider.DatabaseProvider;

import java.util.Vector;

public class TableSavedCar extends BaseTable {

    public TableSavedCar(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/savedCar");
    }

    /**
     * True when at least one row exists for the style id; the cursor is closed before returning.
     */
    public boolean isSaved(long styleId) {
        boolean retVal = false;

        Uri uri = getUri();
        Cursor c = mDb.mCtx.getContentResolver().query(uri, null, "style_id = " + styleId, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                retVal = true;
            }

            c.close();
        }

        return retVal;
    }

    public Vector<Long> getList() {
        Vector<Long> retVal = new Vector<Long>();
        Uri uri = getUri();
        Cursor c = mDb.mCtx.getContentResolver().query(uri, new String[] { "style_id" }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    retVal.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();
        }

        return retVal;
    }

    /**
     * Deleting first means saving the same style twice does not add a second row.
     */
    public void save(long styleId, Vector<ModelSavedCarOption> options) {
        delete(styleId);

        ContentValues values = new ContentValues();
        values.put("style_id", styleId);
        values.put("modified", System.currentTimeMillis());
        mDb.mCtx.getContentResolver().insert(getUri(), values);

        mDb.mTblSavedCarOption.replace(styleId, options);
    }

    public void delete(long styleId) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id = " + styleId, null);
        mDb.mTblSavedCarOption.delete(styleId);
    }
}
