package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.model.ModelPromotionSpecial;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderPromotionSpecial;

import java.util.ArrayList;

/**
 * Content-provider access to promotion specials, child rows of a promotion.
 */
public class TablePromotionSpecial extends BaseTable {

	public TablePromotionSpecial(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/promotionSpecial");
	}

	/**
	 * Gets all the promotion specials for a given promotion from the database.
	 * 
	 * @param promotionId
	 *            the promotion specials to retrieve
	 * @return ArrayList<ModelPromotionSpecial>
	 */
	public ArrayList<ModelPromotionSpecial> getList(long promotionId) {
		// Always returns a list, empty when no specials exist or the query returns null.
		ArrayList<ModelPromotionSpecial> retVal = new ArrayList<ModelPromotionSpecial>();

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
				ProviderPromotionSpecial.ALL_FIELDS, "promotion_id= "
						+ promotionId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelPromotionSpecial model = new ModelPromotionSpecial(
							cursor);
					retVal.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return retVal;
	}

	/**
	 * Deletes all promotion specials for a list of given promotions
	 * 
	 * @param promotionIds
	 *            the promotionIds for which specials should be removed
	 */
	public void delete(String promotionIds) {
		// Expects a comma-separated list of promotion ids, inserted into the IN clause as given.
		mDb.mCtx.getContentResolver().delete(getUri(),
				"promotion_id in (" + promotionIds + ")", null);
	}

	/**
	 * Bulk inserts specials into the database.
	 * 
	 * @param specials
	 *            the list of specials to store in the database
	 */
	public void bulkInsert(ArrayList<ModelPromotionSpecial> specials) {
		// Null or empty input returns without a provider call, so promotions without specials are
		// fine.
		if (specials == null || specials.size() == 0)
			return;

		ContentValues[] cv = new ContentValues[specials.size()];
		int index = 0;
		for (ModelPromotionSpecial model : specials) {
			// Each special gets a fresh modified time before insert.
			model.modify();
			cv[index++] = model.getContentValues();
		}

		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}
}
