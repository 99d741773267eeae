/*
 * Keeps used cars the user saved, one row per car addressed by its _id in the content provider.
 * save inserts a new car and copies the generated id back into the model, or updates the existing
 * row through a Uri ending in that id. isSaved, get and delete all match on _id, while getSaved
 * returns every stored car.
 */
package com.minoza.app.database;

import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.model.ModelUsedCar;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderUsedCar;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class TableUsedCar extends BaseTable {

    public TableUsedCar(MainDbInterface mainDb) {
        super(mainDb);
    }

    Uri getUri() {
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/usedCar");
    }

    public boolean isSaved(long usedCarId) {
        boolean retVal = false;

        Uri uri = getUri();
        Cursor c = mDb.mCtx.getContentResolver().query(uri, null, "_id = " + usedCarId, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                retVal = true;
            }

            c.close();
        }

        return retVal;
    }

    /**
     * No modified time is stamped before writing; the model's content values are written as they
     * stand.
     */
    public void save(ModelUsedCar usedCar) {
        if (usedCar.isNew()) {
            Uri newItem = mDb.mCtx.getContentResolver().insert(getUri(), usedCar.getContentValues());
            String id = newItem.toString();
            // The new id is the text after the last slash of the returned Uri, so .../usedCar/7
            // gives 7. A Uri without a slash is parsed whole.
            if (id.lastIndexOf('/') != -1) {
                id = id.substring(id.lastIndexOf('/') + 1, id.length());
            }
            usedCar.setId(Utils.strToLong(id));
        } else {
            mDb.mCtx.getContentResolver().update(getUri().buildUpon().appendPath("" + usedCar.getId()).build(), usedCar.getContentValues(), null, null);
        }
    }

    public void delete(long carId) {
        mDb.mCtx.getContentResolver().delete(getUri(), "_id = " + carId, null);
    }

    public Vector<ModelUsedCar> getSaved() {
        Vector<ModelUsedCar> retVal = new Vector<ModelUsedCar>();
        Uri uri = getUri();

        Cursor c = mDb.mCtx.getContentResolver().query(uri, ProviderUsedCar.ALL_FIELDS, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ModelUsedCar r = new ModelUsedCar(c);
                    retVal.add(r);
                } while (c.moveToNext());
            }

            c.close();
        }

        return retVal;
    }

    /**
     * Queries with a null projection, so every column the provider returns is handed to
     * ModelUsedCar. Returns null when no row has this _id.
     */
    public ModelUsedCar get(long id) {
        ModelUsedCar retVal = null;
        Uri uri = getUri();
        Cursor c = mDb.mCtx.getContentResolver().query(uri, null, "_id = " + id, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                retVal = new ModelUsedCar(c);
            }

            c.close();
        }

        return retVal;
    }
}
