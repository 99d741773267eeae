/*
 * Exposes the PromotionSpecial table to BaseProvider, where each row attaches a text value to a
 * promotion_id. All three overrides return constants.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderPromotionSpecial extends BaseProvider {
	/**
	 * The data type promotionSpecial and the table PromotionSpecial differ only in the case of the
	 * first letter, so a case-sensitive comparison will not treat them as equal.
	 */
	public static final String DATA_TYPE = "promotionSpecial";
	public static final String DATABASE_TABLE = "PromotionSpecial";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_PROMOTION_ID = "promotion_id";
	public static final String KEY_TEXT = "text";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_PROMOTION_ID, KEY_TEXT, KEY_MODIFIED
	};

	public ProviderPromotionSpecial(ContentProvider parent, MainDbDirect mainDb) {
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
