/*
 * Supplies BaseProvider with the Promotion table's names. Rows are keyed by rowid and hold a vin
 * and a zip, together with two amount columns, total_cash and bonus_cash, each paired with its own
 * group column.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderPromotion extends BaseProvider {
	public static final String DATA_TYPE = "promotion";
	public static final String DATABASE_TABLE = "Promotion";

	/**
	 * ProviderPromotionOffer and ProviderPromotionSpecial each carry a promotion_id column
	 * alongside their own rowid.
	 */
	public static final String KEY_ROWID = "rowid";
	public static final String KEY_VIN = "vin";
	public static final String KEY_ZIP = "zip";
	public static final String KEY_TOTAL_CASH = "total_cash";
	public static final String KEY_TOTAL_CASH_GROUP = "total_cash_group";
	public static final String KEY_BONUS_CASH = "bonus_cash";
	public static final String KEY_BONUS_CASH_GROUP = "bonus_cash_group";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Eight names in declaration order, with modified last.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_VIN, KEY_ZIP, KEY_TOTAL_CASH, KEY_TOTAL_CASH_GROUP, 
		KEY_BONUS_CASH, KEY_BONUS_CASH_GROUP, KEY_MODIFIED
	};

	public ProviderPromotion(ContentProvider parent, MainDbDirect mainDb) {
		super(parent, mainDb);
	}

	@Override
	public String getDataType() {
		return DATA_TYPE;
	}

	@Override
	public String getTableName() {
		return DATABASE_TABLE;
	}

	@Override
	public String getIdColumnName() {
		return KEY_ROWID;
	}

}
