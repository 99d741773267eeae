package com.minoza.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.model.ModelPromotionOffer;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderPromotionOffer;

import java.util.ArrayList;

/**
 * Content-provider access to promotion offers, child rows of a promotion.
 */
public class TablePromotionOffer extends BaseTable {

	public TablePromotionOffer(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/promotionOffer");
	}

	/**
	 * Gets all the promotion offers for a given promotion from the database.
	 * 
	 * @param promotionId
	 *            the promotion offers to retrieve
	 * @return ArrayList<ModelPromotionOffer>
	 */
	public ArrayList<ModelPromotionOffer> getList(long promotionId) {
		// Always returns a list, empty when the promotion has no offers or the query fails.
		ArrayList<ModelPromotionOffer> retVal = new ArrayList<ModelPromotionOffer>();

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
				ProviderPromotionOffer.ALL_FIELDS, "promotion_id= "
						+ promotionId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelPromotionOffer model = new ModelPromotionOffer(cursor);
					retVal.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return retVal;
	}

	/**
	 * Deletes all promotion offers for a list of given promotions
	 * 
	 * @param promotionIds
	 *            the promotionIds for which offers should be removed
	 */
	public void delete(String promotionIds) {
		// Takes a ready-made comma-separated id list, as built by promotion replace, inserted into
		// the clause as is.
		mDb.mCtx.getContentResolver().delete(getUri(),
				"promotion_id in (" + promotionIds + ")", null);
	}

	/**
	 * Bulk inserts offers into the database.
	 * 
	 * @param offers
	 *            the list of offers to store in the database
	 */
	public void bulkInsert(ArrayList<ModelPromotionOffer> offers) {
		// Null or empty input is a no-op, which lets promotions without offers skip the provider.
		if (offers == null || offers.size() == 0)
			return;

		ContentValues[] cv = new ContentValues[offers.size()];
		int index = 0;
		for (ModelPromotionOffer model : offers) {
			// Stamps the modified time on each offer before building its values.
			model.modify();
			cv[index++] = model.getContentValues();
		}

		mDb.mCtx.getContentResolver().bulkInsert(getUri(), cv);
	}

}
