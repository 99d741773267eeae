package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.model.ModelDivision;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderDivision;
import com.minoza.app.utils.Utils;

import java.util.Comparator;
import java.util.Vector;

/**
 * Content-provider access to the division table; every query and write goes through the resolver
 * of the shared database interface.
 */
public class TableDivision extends BaseTable {

	public TableDivision(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/division");
	}

	/**
	 * Gets the division with the given primary key (division id) value from the database.
	 * 
	 * @param divId
	 *            the division id value of the object to retrieve from the database.
	 * @return ModelDivision
	 */
	public ModelDivision get(long divId) {
		ModelDivision model = null;

		// An id of 0 is treated as "no division" and returns null without querying.
		if (divId != 0) {

			Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
					ProviderDivision.ALL_FIELDS, "division_id=" + divId, null,
					null);
			if (cursor != null) {
				// Only the first matching row is used; the cursor is closed on both branches so no
				// cursor leaks when nothing matches.
				if (!cursor.moveToFirst()) {
					cursor.close();
				} else {
					model = new ModelDivision(cursor);
					cursor.close();
				}
			}
		}

		return model;
	}
	
	/**
	 * Looks up a division by exact name, passed as a bound argument; returns null when no row
	 * matches.
	 */
	public ModelDivision get(String name) {
		ModelDivision model = null;
		
		// This compares references, not contents, so only the identical empty-string object is
		// skipped; other empty strings still run the query.
		if (name != "") {
			Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(), 
					ProviderDivision.ALL_FIELDS, "name = ?", new String[]{name}, null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor.close();
				} else {
					model = new ModelDivision(cursor);
					cursor.close();
				}
			}
		}
		
		return model;
	}

	/**
	 * Gets all divisions from the database and returns them in ascending order
	 * by name.
	 * 
	 * @return Vector<ModelDivision>: List of divisions
	 */
	public Vector<ModelDivision> getSorted() {
		Vector<ModelDivision> retVal = new Vector<ModelDivision>();
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
				ProviderDivision.ALL_FIELDS, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelDivision model = new ModelDivision(cursor);
					retVal.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// Rows come back in provider order, so sorting by name happens here; getName must not
		// return null or compare throws.
		Utils.insertionSort(retVal, new Comparator<ModelDivision>() {
			@Override
			public int compare(ModelDivision lhs, ModelDivision rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		return retVal;
	}

	/**
	 * Inserts or Updates a ModelDivision in the database.
	 * 
	 * @param model
	 *            the ModelDivision to be inserted/updated,
	 */
	public void commit(ModelDivision model) {
		if (model.isNew()) {
			// Insert returns a URI whose last path segment is the new row id, e.g.
			// ".../division/42" gives 42, which is stored back on the model so later commits
			// update instead of insert.
			Uri newItem = mDb.mCtx.getContentResolver().insert(getUri(),
					model.getContentValues());
			String strId = newItem.toString();

			if (strId.lastIndexOf('/') != -1) {
				strId = strId.substring(strId.lastIndexOf('/') + 1,
						strId.length());
			}

			model.setId(Utils.strToLong(strId));

		} else {
			// Existing rows are updated through the item URI with the id appended as a path
			// segment, not through a where clause.
			mDb.mCtx.getContentResolver().update(
					getUri().buildUpon().appendPath("" + model.getId()).build(),
					model.getContentValues(), null, null);
		}
	}

	/**
	 * Inserts a new list of Divisions
	 * 
	 * @param vecDivs
	 *            the List of Items.
	 */
	public void bulkInsert(Vector<ModelDivision> vecDivs) {
		// Null or empty input is a no-op, so the provider never receives an empty array.
		if (vecDivs == null || vecDivs.size() == 0)
			return;

		ContentValues[] cv = new ContentValues[vecDivs.size()];
		int index = 0;
		for (ModelDivision model : vecDivs) {
			cv[index++] = model.getContentValues();
		}

		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
		

	}

	/**
	 * Deletes a division from the database.
	 * 
	 * @param divId
	 *            the division to delete from the database.
	 */
	public void delete(long divId) {
		mDb.mCtx.getContentResolver().delete(getUri(), "division_id=" + divId,
				null);
	}

}
