/*
 * Reads and writes cached reviews for a car style through the app's content provider, keyed by
 * style_id. getList returns the locally stored reviews newest first. When asked, it also starts a
 * network download if the cache is empty or any row is older than the cache time. replace wipes a
 * style's rows and then bulk-inserts the new set, stamping each row's modified time first.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelReview;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderReview;

import java.util.Vector;

public class TableReview extends BaseTable {

    public TableReview(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/review");
    }

    /**
     * Returns only what is already stored, so a download started here does not change the returned
     * vector. One stale row is enough to request a refresh for the whole style.
     */
    public Vector<ModelReview> getList(long styleId, boolean bDownload) {
        Vector<ModelReview> retVal = new Vector<ModelReview>();
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderReview.ALL_FIELDS, "style_id=" + styleId, null, "submitted DESC");
        boolean bRefresh = false;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ModelReview r = new ModelReview(c);
                    if ((System.currentTimeMillis() - r.getModified()) > MainDbInterface.CACHE_TIME)
                        bRefresh = true;
                    retVal.add(r);
                } while (c.moveToNext());
            }

            c.close();
        }

        // Errors from the net service are ignored, so callers get the cached list, possibly empty,
        // either way.
        if (bDownload && (bRefresh || (retVal.size() == 0))) {
            try {
                MinoZa.getNetService().downloadReviews(styleId);
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    public void replace(long styleId, Vector<ModelReview> reviews) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null);
        bulkInsert(reviews);
    }

    public void bulkInsert(Vector<ModelReview> reviews) {
        if ((reviews == null) || (reviews.size() == 0)) {
            return;
        }

        ContentValues[] values = new ContentValues[reviews.size()];
        int i = 0;
        for (ModelReview r : reviews) {
            r.modify();
            values[i++] = r.getContentValues();
        }

        mDb.mCtx.getContentResolver().bulkInsert(getUri(), values);
    }
}
