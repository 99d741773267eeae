package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.minoza.app.model.ModelModel;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderModel;
import com.minoza.app.utils.Utils;

import java.util.Comparator;
import java.util.Vector;

/**
 * Content-provider access to vehicle models, grouped by division id.
 */
public class TableModel extends BaseTable {

	public TableModel(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/model");
	}

	/**
	 * Gets the model with the given primary key (model id) value from the
	 * database, across all divisions.
	 * 
	 * @param modelId
	 *            the model id value of the object to retrieve from the database.
	 * @return ModelModel
	 */
	public ModelModel get(long modelId) {
		ModelModel model = null;
		// An id of 0 means "no model" and returns null without querying.
		if (modelId != 0) {
			Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
									ProviderModel.ALL_FIELDS, "model_id=" + modelId, 
									null, null);

			if (cursor != null) {
				// The cursor is closed on both branches; only the first matching row becomes the
				// result.
				if (!cursor.moveToFirst()) {
					cursor.close();
				} else {
					model = new ModelModel(cursor);
					cursor.close();
				}
			}
		}
		return model;
	}

	/**
	 * Gets all models of a given division from the database and returns them in
	 * ascending order by name.
	 * 
	 * @param divId
	 *            the division to fetch models for
	 * @return Vector<ModelModel>: List of models for this division
	 */
	public Vector<ModelModel> getSorted(long divId) {
		Vector<ModelModel> retVal = new Vector<ModelModel>();
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
				ProviderModel.ALL_FIELDS, "division_id=" + divId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelModel model = new ModelModel(cursor);
					retVal.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// Models are sorted here by name after loading; a null name would make compare throw.
		Utils.insertionSort(retVal, new Comparator<ModelModel>() {
			@Override
			public int compare(ModelModel lhs, ModelModel rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		return retVal;
	}

	/**
	 * Inserts or Updates a ModelModel in the database.
	 * 
	 * @param model
	 *            the ModelModel to be inserted/updated,
	 */
	public void commit(ModelModel model) {
		if (model.isNew()) {

			// The new row id is parsed from the last path segment of the returned URI, e.g.
			// ".../model/7" gives 7.
			Uri newItem = mDb.mCtx.getContentResolver().insert(getUri(),
					model.getContentValues());
			String strId = newItem.toString();

			if (strId.lastIndexOf('/') != -1) {
				strId = strId.substring(strId.lastIndexOf('/') + 1,
						strId.length());
			}

			model.setId(Utils.strToLong(strId));
		} else {
			// Updates target the row through its id appended to the table URI.
			mDb.mCtx.getContentResolver()
					.update(getUri().buildUpon().appendPath("" + model.getId()).build(),
							model.getContentValues(), null, null);
		}
	}

	/**
	 * Bulk inserts models into the database.
	 * 
	 * @param vecMdls
	 *            the list of models to store in the database
	 */
	public void bulkInsert(Vector<ModelModel> vecMdls) {
		// Null or empty input returns early with no logging and no provider call.
		if (vecMdls == null || vecMdls.size() == 0)
			return;

		Log.i(MainDbInterface.TAG, "Preparing cv for bulk");
		ContentValues[] cv = new ContentValues[vecMdls.size()];
		int index = 0;
		for (ModelModel model : vecMdls) {
			// Unlike the cached tables, models are not stamped with modify before insert.
			cv[index++] = model.getContentValues();
		}

		Log.i(MainDbInterface.TAG, "Sending cv for bulk");
		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
		Log.i(MainDbInterface.TAG, "Bulk finished");

	}

	/**
	 * Deletes a model from the database.
	 * 
	 * @param modelId
	 *            the model to delete from the database.
	 */
	public void delete(long modelId) {
		mDb.mCtx.getContentResolver().delete(getUri(),
				"model_id=" + modelId, null);
	}

}
