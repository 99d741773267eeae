/*
 * Holds the shared Context, the preferences and one instance of each table wrapper, each built
 * with this object so it can reach mCtx for ContentResolver calls. The tables read the cache-age
 * constants to decide when stored rows are stale. deleteAll walks this class's fields by
 * reflection and clears every table it finds.
 */
package com.minoza.app.database;

import android.content.Context;

import com.minoza.app.AppPreferences;

import java.lang.reflect.Field;

public class MainDbInterface {
	public final static String TAG = "MainDbInterface";
	
	/**
	 * Ten minutes in milliseconds (1000 * 60 * 10 = 600000); a row whose modified time is older
	 * than this counts as expired.
	 */
	public final static long CACHE_TIME = 1000 * 60 * 10;
	/**
	 * Two minutes in milliseconds, 120000.
	 */
	public final static long EXPERT_CACHE_TIME = 1000 * 60 * 2;
	
	/**
	 * Every table reaches the ContentResolver through this field.
	 */
	public Context mCtx;
	
	public AppPreferences mPrefs;
	public TableColor mTblColor;
	public TableComparison mTblComparison;
	public TableConsumerInfo mTblConsumerInfo;
	public TableDivision mTblDivision;
	public TableEditorial mTblEditorial;
	public TableModel mTblModel;
	public TableOption mTblOption;
	public TablePromotion mTblPromotion;
	public TablePromotionOffer mTblPromotionOffer;
	public TablePromotionSpecial mTblPromotionSpecial;
	public TableReview mTblReview;
	public TableStandard mTblStandard;
	public TableStyle mTblStyle;
	public TableStyleGallery mTblStyleGallery;
	public TableStyleImageCache mTblStyleImageCache;
	public TableTechSpec mTblTechSpec;
	public TableExpert mTblExpert;
	public TableSavedCar mTblSavedCar;
	public TableSavedCarOption mTblSavedCarOption;
	public TableDealer mTblDealer;
	public TableChromeYear mTblChromeYear;
	public TableChromeDivision mTblChromeDivision;
	public TableChromeModel mTblChromeModel;
	public TableInventoryCar mTblInventoryCar;
	public TableUsedModel mTblUsedModel;
	public TableUsedCar mTblUsedCar;
	
	public MainDbInterface(Context ctx) {
		mCtx = ctx;
		mPrefs = new AppPreferences(ctx);
		
		mTblDivision = new TableDivision(this); 
		mTblModel = new TableModel(this); 
		mTblStyle = new TableStyle(this); 
		mTblStyleGallery = new TableStyleGallery(this); 
		mTblTechSpec = new TableTechSpec(this); 
		mTblEditorial = new TableEditorial(this); 
		mTblStandard = new TableStandard(this); 
		mTblConsumerInfo = new TableConsumerInfo(this); 
		mTblOption = new TableOption(this); 
		mTblReview = new TableReview(this); 
		mTblColor = new TableColor(this); 
		mTblChromeYear = new TableChromeYear(this); 
		mTblChromeDivision = new TableChromeDivision(this); 
		mTblChromeModel = new TableChromeModel(this); 
		mTblStyleImageCache = new TableStyleImageCache(this); 
		mTblSavedCar = new TableSavedCar(this); 
		mTblSavedCarOption = new TableSavedCarOption(this); 
		mTblComparison = new TableComparison(this); 
		mTblExpert = new TableExpert(this); 
		mTblPromotion = new TablePromotion(this); 
		mTblPromotionOffer = new TablePromotionOffer(this); 
		mTblPromotionSpecial = new TablePromotionSpecial(this); 
		mTblDealer = new TableDealer(this); 
		mTblInventoryCar = new TableInventoryCar(this); 
		mTblUsedModel = new TableUsedModel(this); 
		mTblUsedCar = new TableUsedCar(this); 
	};
	

	/**
	 * Reflection means any BaseTable field added to this class is cleared without editing this
	 * method; non-table fields such as mCtx, mPrefs and the constants fail the instanceof test and
	 * are skipped.
	 */
	public void deleteAll() {
		for (Field f : MainDbInterface.class.getDeclaredFields()) {
			// An exception from reading one field or from one table's delete is swallowed, so the
			// loop goes on to the remaining tables.
			try {
				Object o = f.get(this);
				if (o instanceof BaseTable)
					((BaseTable)o).deleteAll();
			} catch (Exception e) {}
		}
	}
}
