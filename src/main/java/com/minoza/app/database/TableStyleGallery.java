/*
 * Caches gallery entries for a car style through the content provider, each row keyed by style_id
 * and a type value. getList reads one type for a style. If download is asked for and those rows
 * are missing or older than the cache time, it requests the whole gallery of the style from the
 * net service. replace and delete act on every type of the style at once.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelStyleGallery;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderStyleGallery;

import java.util.Vector;

public class TableStyleGallery extends BaseTable {

    public TableStyleGallery(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/styleGallery");
    }

    /**
     * The refresh check covers only the requested type, but the download is for the full style. An
     * empty type therefore triggers a fetch even when other types are current.
     */
    public Vector<ModelStyleGallery> getList(long styleId, int type, boolean bDownload) {
        Vector<ModelStyleGallery> retVal = new Vector<ModelStyleGallery>();
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderStyleGallery.ALL_FIELDS, "style_id=" + styleId + " AND type=" + type, null, null);
        boolean bRefresh = false;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ModelStyleGallery r = new ModelStyleGallery(c);
                    if ((System.currentTimeMillis() - r.getModified()) > MainDbInterface.CACHE_TIME)
                        bRefresh = true;
                    retVal.add(r);
                } while (c.moveToNext());
            }

            c.close();
        }

        if (bDownload && (bRefresh || (retVal.size() == 0))) {
            try {
                MinoZa.getNetService().downloadStyleGallery(styleId);
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    /**
     * Clears all types for the style before inserting, so the incoming vector has to carry every
     * type that should remain.
     */
    public void replace(long styleId, Vector<ModelStyleGallery> gallery) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null);
        bulkInsert(gallery);
    }

    public void bulkInsert(Vector<ModelStyleGallery> gallery) {
        if ((gallery == null) || (gallery.size() == 0)) {
            return;
        }

        ContentValues[] values = new ContentValues[gallery.size()];
        int i = 0;
        for (ModelStyleGallery r : gallery) {
            r.modify();
            values[i++] = r.getContentValues();
        }

        mDb.mCtx.getContentResolver().bulkInsert(getUri(), values);
    }

    public void delete(long styleId) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null);
    }
}
