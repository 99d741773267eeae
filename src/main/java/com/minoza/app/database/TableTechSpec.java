/*
 * Caches technical-specification rows for a car style through the content provider, keyed by
 * style_id. getList returns the stored rows. When download is requested and the rows are missing
 * or any is older than the cache time, it asks the net service for the style's configuration.
 * replace clears the style and bulk-inserts new rows, each stamped with modify() first.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelTechSpec;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderTechSpec;

import java.util.Vector;

public class TableTechSpec extends BaseTable {

    public TableTechSpec(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/techSpec");
    }

    /**
     * A single row older than the cache time marks the whole style for refresh. The returned
     * vector is the cached data as read, regardless of the download.
     */
    public Vector<ModelTechSpec> getList(long styleId, boolean bDownload) {
        Vector<ModelTechSpec> retVal = new Vector<ModelTechSpec>();
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderTechSpec.ALL_FIELDS, "style_id=" + styleId, null, null);
        boolean bRefresh = false;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ModelTechSpec r = new ModelTechSpec(c);
                    if ((System.currentTimeMillis() - r.getModified()) > MainDbInterface.CACHE_TIME)
                        bRefresh = true;
                    retVal.add(r);
                } while (c.moveToNext());
            }

            c.close();
        }

        if (bDownload && (bRefresh || (retVal.size() == 0))) {
            try {
                MinoZa.getNetService().downloadConfigurationForStyle(styleId, 1);
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    public void replace(long styleId, Vector<ModelTechSpec> specs) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null);
        bulkInsert(specs);
    }

    /**
     * A null or empty vector inserts nothing, so replace with an empty list just leaves the style
     * with no specs.
     */
    public void bulkInsert(Vector<ModelTechSpec> specs) {
        if ((specs == null) || (specs.size() == 0)) {
            return;
        }

        ContentValues[] values = new ContentValues[specs.size()];
        int i = 0;
        for (ModelTechSpec s : specs) {
            s.modify();
            values[i++] = s.getContentValues();
        }

        mDb.mCtx.getContentResolver().bulkInsert(getUri(), values);
    }
}
