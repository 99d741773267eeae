/*
 * Manages cached car styles in the content provider, where each row has a style_id and belongs to
 * a model_id. Reads can trigger network downloads in three cases: by id, by model when the cache
 * is empty or stale, and for saved style ids that TableSavedCar lists but this table lacks. Writes
 * either replace all styles of a model in bulk or commit a single style. A new style is inserted
 * and takes the provider's id; an existing one is updated by id. Inserts and updates stamp the
 * modified time first.
 */
package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderStyle;
import com.minoza.app.utils.Utils;

import java.util.Comparator;
import java.util.Vector;

public class TableStyle extends BaseTable {

    public TableStyle(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/style");
    }

    /**
     * Returns null for style id 0 without querying, and also when no row matches or the cursor is
     * null. If several rows match, the first is used.
     */
    public ModelStyle get(long styleId) {
        ModelStyle retVal = null;

        if (styleId != 0) {
            Uri uri = getUri();
            Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderStyle.ALL_FIELDS, "style_id=" + styleId, null, null);
            if (c != null) {
                if (!c.moveToFirst()) {
                    c.close();
                } else {
                    retVal = new ModelStyle(c);
                    c.close();
                }
            }
        }

        return retVal;
    }

    /**
     * Requests the download before the local read, but the read still returns whatever is stored
     * at that moment. Errors from the request are ignored.
     */
    public ModelStyle get(long styleId, boolean download) {
        if (download) {
            try {
                MinoZa.getNetService().downloadStyle(styleId);
            } catch (Exception e) {
            }
        }
        return get(styleId);
    }

    public Vector<ModelStyle> getSorted(long modelId, boolean bDownload) {
        Vector<ModelStyle> retVal = new Vector<ModelStyle>();
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderStyle.ALL_FIELDS, "model_id=" + modelId, null, null);
        boolean bRefresh = false;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ModelStyle r = new ModelStyle(c);
                    if ((System.currentTimeMillis() - r.getModified()) > MainDbInterface.CACHE_TIME)
                        bRefresh = true;
                    retVal.add(r);
                } while (c.moveToNext());
            }

            c.close();
        }

        // Orders by msrp ascending, then by name. Styles at 25000 and 22000 come out with 22000
        // first, and two at the same price sort alphabetically.
        Utils.insertionSort(retVal, new Comparator<ModelStyle>() {
            @Override
            public int compare(ModelStyle lhs, ModelStyle rhs) {
                return lhs.getMsrp() < rhs.getMsrp() ? -1 : (lhs
                        .getMsrp() > rhs.getMsrp() ? 1 : lhs.getName()
                        .compareTo(rhs.getName()));
            }
        });

        if (bDownload && (bRefresh || (retVal.size() == 0))) {
            try {
                MinoZa.getNetService().downloadStyles(modelId);
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    /**
     * Builds the list from the saved style ids in TableSavedCar order. Ids with no cached style
     * are skipped and collected as strings, so one request can fetch them all as a comma-joined
     * list.
     */
    public Vector<ModelStyle> getSaved(boolean bDownload) {
        Vector<ModelStyle> retVal = new Vector<ModelStyle>();

        Vector<Long> savedIds = mDb.mTblSavedCar.getList();
        Vector<String> needed = new Vector<String>();

        for (Long styleId : savedIds) {
            ModelStyle s = get(styleId);
            if (s == null) {
                needed.add("" + styleId);
            } else {
                retVal.add(s);
            }
        }

        if (bDownload && (needed.size() != 0)) {
            try {
                MinoZa.getNetService().downloadStyleList(Utils.strAssemble(",", needed));
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    public void replaceStyles(long modelId, Vector<ModelStyle> styles) {
        mDb.mCtx.getContentResolver().delete(getUri(), "model_id=" + modelId, null);
        bulkInsert(styles);
    }

    public void commit(ModelStyle model) {
        model.modify();

        // A new style's id is taken from the last path segment of the returned Uri, so
        // .../style/42 yields 42.
        if (model.isNew()) {
            Uri newItem = mDb.mCtx.getContentResolver().insert(getUri(), model.getContentValues());
            String id = newItem.toString();
            if (id.lastIndexOf('/') != -1) {
                id = id.substring(id.lastIndexOf('/') + 1, id.length());
            }
            model.setId(Utils.strToLong(id));
        } else {
            mDb.mCtx.getContentResolver().update(
                    getUri().buildUpon().appendPath("" + model.getId()).build(), model.getContentValues(), null, null);
        }
    }

    /**
     * Stamps each style's modified time before converting it, so freshly inserted rows count as
     * current for the cache check in getSorted.
     */
    public void bulkInsert(Vector<ModelStyle> styles) {
        if ((styles == null) || (styles.size() == 0)) {
            return;
        }

        ContentValues[] values = new ContentValues[styles.size()];
        int i = 0;
        for (ModelStyle s : styles) {
            s.modify();
            values[i++] = s.getContentValues();
        }

        mDb.mCtx.getContentResolver().bulkInsert(getUri(), values);
    }

    public void delete(long styleId) {
        mDb.mCtx.getContentResolver().delete(getUri(), "style_id=" + styleId, null);
    }
}
