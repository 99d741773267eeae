package com.minoza.app.database;

import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.MinoZa;
import com.minoza.app.model.ModelPromotion;
import com.minoza.app.model.ModelPromotionOffer;
import com.minoza.app.model.ModelPromotionSpecial;
import com.minoza.app.provider.DatabaseProvider;
import com.minoza.app.provider.database.ProviderPromotion;

import java.util.Vector;

/**
 * Content-provider access to promotions, keyed by vin and zip, each owning offer and special rows
 * linked by promotion id.
 */
public class TablePromotion extends BaseTable {

	public TablePromotion(MainDbInterface db) {
		super(db);
	}

	@Override
	Uri getUri() {
		return Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/promotion");
	}

	/**
	 * Gets promotions for a given car and zip pair from the database.
	 * 
	 * @param vin
	 *            the vehicle in question
	 * @param zip
	 *            the zip to get promotions for
	 * @return Vector<ModelPromotion>
	 */
	public Vector<ModelPromotion> getList(String vin, String zip,
			boolean bAutoRefresh) {
		boolean bRefresh = false;
		Vector<ModelPromotion> retVal = new Vector<ModelPromotion>();

		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
				ProviderPromotion.ALL_FIELDS, "vin= ? AND zip= ?",
				new String[] { vin, zip }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ModelPromotion model = new ModelPromotion(cursor);
					// stale after ten minutes
					if (System.currentTimeMillis() - model.getModified() > 
					MainDbInterface.CACHE_TIME) {
						bRefresh = true;
					}
					
					// Offers and specials are loaded per promotion, so each row costs two extra
					// queries.
					model.setOffers(mDb.mTblPromotionOffer.getList(model.getId()));
					model.setSpecials(mDb.mTblPromotionSpecial.getList(model.getId()));
					retVal.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		if (bAutoRefresh && (bRefresh || retVal.size() == 0)) {
			try {
				MinoZa.getNetService().downloadPromotions(vin, zip);
			} catch (Exception e) {
				// ignore for now
			}
		}

		return retVal;
	}

	/**
	 * Replaces all promotions for the specified car and zip pair with the ones
	 * passed in. Removes previous promotions.
	 * 
	 * @param vin
	 *            the vehicle for which promotions should be removed
	 * @param zip
	 *            the zip for which promotions should be removed
	 * @param promotions
	 *            the promotions to store
	 */
	public void replace(String vin, String zip,
			Vector<ModelPromotion> promotions) {
		// Row ids are collected first because the child tables are keyed by promotion id and must
		// be cleared with the same ids.
		Cursor cursor = mDb.mCtx.getContentResolver().query(getUri(),
				new String[] { "rowid" },
				"vin= ? AND zip= ?", new String[] { vin, zip }, null);

		if (cursor != null) {
			StringBuilder ids = new StringBuilder();
			if (cursor.moveToFirst()) {
				do {
					// Builds a comma-separated list such as "3,8,11" for the IN clauses below.
					if (ids.length() != 0) {
						ids.append(",");
					}
					ids.append(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
			cursor.close();

			String strIds = ids.toString();
			// With no matching rows the list is empty and the clause becomes "rowid in ()".
			mDb.mCtx.getContentResolver().delete(getUri(),
					"rowid in (" + strIds + ")", null);

			mDb.mTblPromotionOffer.delete(strIds);
			mDb.mTblPromotionSpecial.delete(strIds);
		}
		// Inserting runs even when the query cursor was null, so old rows may remain alongside new
		// ones.
		bulkInsert(promotions);
	}

	/**
	 * Bulk inserts a list of promotions into the database.
	 * 
	 * @param promotions
	 *            the promotions to store in the database
	 */
	public void bulkInsert(Vector<ModelPromotion> promotions) {
		if (promotions == null || promotions.size() == 0)
			return;

		for (ModelPromotion model : promotions) {
			model.modify();
			// Promotions are inserted one at a time, not in bulk, because each new row id is
			// needed to link its children.
			Uri newItem = mDb.mCtx.getContentResolver().insert(getUri(),
					model.getContentValues());
			String strId = newItem.toString();
			if (strId.lastIndexOf('/') != -1) {
				strId = strId.substring(strId.lastIndexOf('/') + 1,
						strId.length());
			}
			// The id is parsed strictly here; a non-numeric last segment throws
			// NumberFormatException.
			long id = Long.parseLong(strId);

			// Children are stamped with the new parent id before their own insert; getOffers and
			// getSpecials must not return null.
			for (ModelPromotionOffer offer : model.getOffers()) {
				offer.setPromotionId(id);
			}
			for (ModelPromotionSpecial special : model.getSpecials()) {
				special.setPromotionId(id);
			}

			mDb.mTblPromotionOffer.bulkInsert(model.getOffers());
			mDb.mTblPromotionSpecial.bulkInsert(model.getSpecials());
		}
	}

}
