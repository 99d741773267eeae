/*
 * Caches the standard-equipment entries of a car style through the content provider, keyed by
 * style_id. getList returns the stored rows. When download is requested, it asks the net service
 * for the style's configuration if nothing is stored or any row's modified time is older than the
 * cache time. replace deletes the style's rows and bulk-inserts the new ones, each stamped through
 * modify().
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelStandard;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderStandard;

import java.util.Vector;

public class TableStandard extends BaseTable {

    public TableStandard(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/standard");
    }

    /**
     * The returned vector holds only rows read before any download is requested. No sort order is
     * passed, so rows come back in the provider's default order.
     */
    public Vector<ModelStandard> getList(long styleId, boolean bDownload) {
        Vector<ModelStandard> retVal = new Vector<ModelStandard>();
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderStandard.ALL_FIELDS, "style_id=" + styleId, null, null);
        boolean bRefresh = false;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ModelStandard r = new ModelStandard(c);
                    if ((System.currentTimeMillis() - r.getModified()) > MainDbInterface.CACHE_TIME)
                        bRefresh = true;
                    retVal.add(r);
                } while (c.moveToNext());
            }

            c.close();
        }

        if (bDownload && (bRefresh || (retVal.size() == 0))) {
            try {
                // Failures from the download request are ignored, which leaves the caller with the
                // cached rows.
                MinoZa.getNetService().downloadConfigurationForStyle(styleId, 3);
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    public void replace(long styleId, Vector<ModelStandard> standards) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null);
        bulkInsert(standards);
    }

    public void bulkInsert(Vector<ModelStandard> standards) {
        if ((standards == null) || (standards.size() == 0)) {
            return;
        }

        ContentValues[] values = new ContentValues[standards.size()];
        int i = 0;
        for (ModelStandard s : standards) {
            s.modify();
            values[i++] = s.getContentValues();
        }

        mDb.mCtx.getContentResolver().bulkInsert(getUri(), values);
    }
}
