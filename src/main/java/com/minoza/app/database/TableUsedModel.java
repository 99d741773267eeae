/*
 * Reads and writes used-model rows through the app's content provider at the usedModel path from
 * getUri, using the context held by the MainDbInterface passed to the base table. Lookups query by
 * model_id, by name or by division_id. They build UsedModel objects from cursor rows and sort list
 * results with Utils.insertionSort before returning. commit chooses insert or update from the
 * model's id, and after an insert it writes the new row id back into the model so a later commit
 * updates that same row.
 */
package com.minoza.app.database;

import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.model.UsedModel;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderUsedModel;
import com.minoza.app.utils.Utils;

import java.util.Comparator;
import java.util.Vector;

public class TableUsedModel extends BaseTable {
 
    public TableUsedModel(MainDbInterface db) {
        super(db);
    } // public TableUsedModel(MainDbInterface db) {

    @Override
    Uri getUri() {
        // A new Uri is built on each call, and commit appends a row id to this same base path to
        // address one row for update.
        return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/usedModel");
    } // Uri getUri() {

    public Vector<String> getModelsForDivision(long divisionId) {
        Vector<String> retVal = new Vector<String>();
        // The projection is the single expression DISTINCT name, which is read back below as
        // column 0, so each row of the result carries only the name.
        Cursor cursor = mDb.mCtx.getContentResolver().
            query(getUri(), new String[] { "DISTINCT name" }, "division_id = " + divisionId, null, null);
        if (cursor != null) {
            for (;;) {
                if (!cursor.moveToNext()) {
                    break;
                } // if (!cursor.moveToNext()) {
                retVal.add(cursor.getString(0));
            } // for (;;) {
            cursor.close();
        } // if (cursor != null) {
        // Names are ordered case-sensitively by String.compareTo, so "Zeta" sorts before "alpha"
        // because uppercase letters come first; the getSorted methods ignore case instead.
        Utils.insertionSort(retVal, new Comparator<String>() {
            @Override
            public int compare(String object1, String object2) {
                return object1.compareTo(object2);
            } // public int compare(String object1, String object2) {
        });
        return retVal;
    } // public Vector<String> getModelsForDivision(long divisionId) {
    
    public UsedModel get(long modelId) {
        UsedModel retVal = null;
        // An id of 0 skips the query entirely and returns null.
        if (modelId != 0) {
            Cursor cursor = mDb.mCtx.getContentResolver().
                query(getUri(), ProviderUsedModel.ALL_FIELDS, "model_id=" + modelId, null, null);
            if (cursor != null) {
                // Only the first matching row is turned into a UsedModel; with no match the cursor
                // is closed and null is returned.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                } else { // if (!cursor.moveToFirst()) {
                    retVal = new UsedModel(cursor);
                    cursor.close();
                } // if (!cursor.moveToFirst()) {
            } // if (cursor != null) {
        } // if (modelId != 0) {
        return retVal;
    } // com.minoza.app.model.UsedModel get(long modelId) {

    public UsedModel get(String model) {
    	UsedModel retVal = null;
        if (model != "") {
            Cursor cursor = mDb.mCtx.getContentResolver().
                query(getUri(), ProviderUsedModel.ALL_FIELDS, "name = ?", new String[] { model }, null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                } else { // if (!cursor.moveToFirst()) {
                    retVal = new UsedModel(cursor);
                    cursor.close();
                } // if (!cursor.moveToFirst()) {
            } // if (cursor != null) {
        } // if (model != "") {
        return retVal;
    } // com.minoza.app.model.UsedModel get(String model) {


    /**
     * Returns every row whose model_id equals the argument, ordered by name ignoring case, or an
     * empty vector when nothing matches or the cursor is null.
     */
    public Vector<UsedModel> getSorted(long modelId) {
        Vector<UsedModel> retVal = new Vector<UsedModel>();
        Cursor cursor = mDb.mCtx.getContentResolver().
            query(getUri(), ProviderUsedModel.ALL_FIELDS, "model_id=" + modelId, null, null);
        if (cursor != null) {
            // moveToFirst is checked before the loop so an empty result builds no UsedModel; the
            // loop then reads the current row before it advances.
            if (cursor.moveToFirst()) {
                for (;;) {
                    UsedModel model = new UsedModel(cursor);
                    retVal.add(model);
                    if (!cursor.moveToNext()) {
                        break;
                    } // if (!cursor.moveToNext()) {
                } // for (;;) {
            } // if (cursor.moveToFirst()) {
            cursor.close();
        } // if (cursor != null) {
        Utils.insertionSort(retVal, new Comparator<UsedModel>() {
            @Override
            public int compare(UsedModel object1, UsedModel object2) {
                return object1.getName().compareToIgnoreCase(object2.getName());
            } // public int compare(UsedModel object1, UsedModel object2) {
        });
        return retVal;
    } // public Vector<UsedModel> getSorted(long modelId) {

    /**
     * Works like the id variant but filters on the exact name through a bound argument.
     */
    public Vector<UsedModel> getSorted(String name) {
        Vector<UsedModel> retVal = new Vector<UsedModel>();
        Cursor cursor = mDb.mCtx.getContentResolver().
                query(getUri(), ProviderUsedModel.ALL_FIELDS, "name = ?", new String[] { name }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (;;) {
                    UsedModel model = new UsedModel(cursor);
                    retVal.add(model);
                    if (!cursor.moveToNext()) {
                        break;
                    } // if (!cursor.moveToNext()) {
                } // for (;;) {
            } // if (cursor.moveToFirst()) {
            cursor.close();
        } // if (cursor != null) {
        Utils.insertionSort(retVal, new Comparator<UsedModel>() {
            @Override
            public int compare(UsedModel object1, UsedModel object2) {
                return object1.getName().compareToIgnoreCase(object2.getName());
            } // public int compare(UsedModel object1, UsedModel object2) {
        });
        return retVal;
    } // public Vector<UsedModel> getSorted(String name) {

    /**
     * isNew is true while the id is still 0, so the row is inserted; any other id updates the
     * existing row.
     */
    public void commit(UsedModel model) {
        if (model.isNew()) {
            Uri u = mDb.mCtx.getContentResolver().insert(getUri(), model.getContentValues());
            String strId = u.toString();
            // The new id is the text after the last slash of the returned URI, e.g.
            // .../usedModel/42 gives 42; without a slash the whole string goes to Utils.strToLong.
            if (strId.lastIndexOf('/') != -1) {
                strId = strId.substring(strId.lastIndexOf('/') + 1, strId.length());
            } // if (strId.lastIndexOf('/') != -1) {
            model.setId(Utils.strToLong(strId));
        } else { // if (model.isNew()) {
            // Targets one row by appending the id as a path segment, e.g. id 7 gives
            // .../usedModel/7, with no selection, so the provider's matching of that path decides
            // which row changes.
            mDb.mCtx.getContentResolver().update(getUri().buildUpon().appendPath("" + model.getId()).build(), model.getContentValues(), null, null);
        } // if (model.isNew()) {
    } // public void commit(UsedModel model) {
} // public class TableUsedModel extends BaseTable {
