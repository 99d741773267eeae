/*
 * Stores the options picked for a saved car, one row per option keyed by style_id, and sums their
 * msrp values into a total price. In this class rows are written only through replace, which
 * clears the style's rows first and then bulk-inserts the new list with fresh modified stamps.
 * TableSavedCar calls replace and delete when a car is saved or removed.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.model.ModelSavedCarOption;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderSavedCarOption;

import java.util.Vector;

public class TableSavedCarOption extends BaseTable {

    public TableSavedCarOption(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/savedCarOption");
    }

    /**
     * Each msrp is truncated to int before adding, so options priced 199.99 and 300.50 give 199 +
     * 300 = 499, not 500. With no rows or no cursor the result is 0.
     */
    public int getTotalPrice(long styleId) {
        int retVal = 0;
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, new String[] { "msrp" }, "style_id = " + styleId, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    retVal += (int)c.getDouble(0);
                } while (c.moveToNext());
            }

            c.close();
        }

        return retVal;
    }

    public Vector<ModelSavedCarOption> getList(long styleId) {
        Vector<ModelSavedCarOption> retVal = new Vector<ModelSavedCarOption>();
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderSavedCarOption.ALL_FIELDS, "style_id=" + styleId, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ModelSavedCarOption r = new ModelSavedCarOption(c);
                    retVal.add(r);
                } while (c.moveToNext());
            }

            c.close();
        }

        return retVal;
    }

    public void replace(long styleId, Vector<ModelSavedCarOption> options) {
        delete(styleId);

        // A null or empty list still leaves the style with no options, because the delete above
        // has already run.
        if ((options == null) || (options.size() == 0)) {
            return;
        }

        ContentValues[] values = new ContentValues[options.size()];
        int i = 0;
        for (ModelSavedCarOption o : options) {
            o.modify();
            values[i++] = o.getContentValues();
        }

        mDb.mCtx.getContentResolver().bulkInsert(getUri(), values);
    }

    public void delete(long styleId) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id = " + styleId, null);
    }
}
