/*
 * Stores one image per car style as a byte blob in the content provider and decodes it into a
 * Bitmap on read. When no image is decoded and download is requested, it looks up the style's
 * image URL in TableStyle and asks the net service to fetch it. commit replaces the stored image
 * by deleting the old row and inserting the new bytes with the current time.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderStyleImageCache;

public class TableStyleImageCache extends BaseTable {

    public TableStyleImageCache(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/styleImageCache");
    }

    public Bitmap get(long styleId, boolean download) {
        Bitmap retVal = null;
        boolean bExpired = false;

        Uri uri = getUri();
        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderStyleImageCache.ALL_FIELDS, "style_id = " + styleId, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // The image column is looked up by name. A decode that fails yields null, which
                // then counts as missing for the download check.
                byte[] data = c.getBlob(c.getColumnIndexOrThrow("image"));
                retVal = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            c.close();
        }

        if (download && (bExpired || (retVal == null))) {
            try {
                ModelStyle s = mDb.mTblStyle.get(styleId);
                MinoZa.getNetService().downloadStyleImage(styleId, s.getImageUrl());
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    public void commit(long styleId, byte[] bytes) {
        delete(styleId);

        ContentValues values = new ContentValues();
        values.put("style_id", styleId);
        values.put("image", bytes);
        values.put("modified", System.currentTimeMillis());
        mDb.mCtx.getContentResolver().insert(getUri(), values);
    }

    public void delete(long styleId) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id = " + styleId, null);
    }
}
