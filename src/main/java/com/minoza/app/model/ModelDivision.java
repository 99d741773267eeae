/*
 * Holds one division, a numeric id and a name, loaded from a database row or from a line of
 * '|'-separated text and written back as ContentValues under the division_id and name columns.
 * getIcon maps the name to a drawable resource by comparing it, ignoring case, against a fixed
 * list of names. The name starts as an empty string, so a division built with the no-argument
 * constructor gets 0 from getIcon until a name is set.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.minoza.app.R;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class ModelDivision extends BaseModel {

	long	mDivisionId;
	/**
	 * Starts empty rather than null, which lets getIcon call equalsIgnoreCase on a fresh instance
	 * without failing.
	 */
	String	mName	= "";
	
	public long getDivisionId() {
		return mDivisionId;
	}
	public void setDivisionId(long id) {
		mDivisionId = id;
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	
	public ModelDivision() {}
	
	/**
	 * Needs rowid, division_id and name columns on the current row; a missing one makes
	 * getColumnIndexOrThrow throw.
	 */
	public ModelDivision(Cursor cursor) {
		this();
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mDivisionId = cursor.getLong(cursor.getColumnIndexOrThrow("division_id"));
		mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
	}
	
	/**
	 * Returns null unless Utils.strExplode yields exactly two values for the '|' separator. When
	 * it does, the first value goes through Utils.strToLong into the id and the second becomes the
	 * name unchanged. Any other count gives null rather than a partly filled division, so callers
	 * must check for null.
	 */
	public static ModelDivision fromCSV(String csv) {
		ModelDivision model = null;
		Vector<String> vals = Utils.strExplode('|', csv);
		if (vals.size() == 2) {
			model = new ModelDivision();
			model.setDivisionId(Utils.strToLong(vals.elementAt(0)));
			model.setName(vals.elementAt(1));
		}
		return model;
	}
	
	@Override
	public void save(Bundle outState) {
	}

	/**
	 * Leaves out rowid, so mId does not travel with these values.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("division_id", mDivisionId);
		values.put("name", mName);
		return values;
	}
	
	/**
	 * Walks the chain of names in order and returns the drawable for the first case-insensitive
	 * match. Names must match whole, so extra spaces or different punctuation fall through. Any
	 * name not in the list, including an empty one, gives 0.
	 */
	public int getIcon() {
		return mName.equalsIgnoreCase("Acura") ?R.drawable.div_acura:
			mName.equalsIgnoreCase("Aston Martin") ?R.drawable.div_aston_martin:
			mName.equalsIgnoreCase("Audi") ?R.drawable.div_audi:
			mName.equalsIgnoreCase("Bentley") ?R.drawable.div_bentley:
			mName.equalsIgnoreCase("BMW") ?R.drawable.div_bmw:
			mName.equalsIgnoreCase("Buick") ?R.drawable.div_buick:
			mName.equalsIgnoreCase("Cadillac") ?R.drawable.div_cadillac:
			mName.equalsIgnoreCase("Chevrolet") ?R.drawable.div_chevrolet:
			mName.equalsIgnoreCase("Chrysler") ?R.drawable.div_chrysler:
			mName.equalsIgnoreCase("Dodge") ?R.drawable.div_dodge:
			mName.equalsIgnoreCase("Ferrari") ?R.drawable.div_ferrari:
			mName.equalsIgnoreCase("Fiat") ?R.drawable.div_fiat:
			mName.equalsIgnoreCase("Ford") ?R.drawable.div_ford:
			mName.equalsIgnoreCase("GMC") ?R.drawable.div_gmc:
			mName.equalsIgnoreCase("Honda") ?R.drawable.div_honda:
			mName.equalsIgnoreCase("Hummer") ?R.drawable.div_hummer:
			mName.equalsIgnoreCase("Hyundai") ?R.drawable.div_hyundai:
			mName.equalsIgnoreCase("Infiniti") ?R.drawable.div_infiniti:
			mName.equalsIgnoreCase("Isuzu") ?R.drawable.div_isuzu:
			mName.equalsIgnoreCase("Jaguar") ?R.drawable.div_jaguar:
			mName.equalsIgnoreCase("Jeep") ?R.drawable.div_jeep:
			mName.equalsIgnoreCase("KIA") ?R.drawable.div_kia:
			mName.equalsIgnoreCase("Lamborghini") ?R.drawable.div_lamborghini:
			mName.equalsIgnoreCase("Land Rover") ?R.drawable.div_land_rover:
			mName.equalsIgnoreCase("Lexus") ?R.drawable.div_lexus:
			mName.equalsIgnoreCase("Lincoln") ?R.drawable.div_lincoln:
			mName.equalsIgnoreCase("Lotus") ?R.drawable.div_lotus:
			mName.equalsIgnoreCase("Maserati") ?R.drawable.div_maserati:
			mName.equalsIgnoreCase("Maybach") ?R.drawable.div_maybach:
			mName.equalsIgnoreCase("Mazda") ?R.drawable.div_mazda:
			mName.equalsIgnoreCase("Mercedes-Benz") ?R.drawable.div_mercedes_benz:
			mName.equalsIgnoreCase("Mercury") ?R.drawable.div_mercury:
			mName.equalsIgnoreCase("Mini") ?R.drawable.div_mini:
			mName.equalsIgnoreCase("Mitsubishi") ?R.drawable.div_mitsubishi:
			mName.equalsIgnoreCase("Nissan") ?R.drawable.div_nissan:
			mName.equalsIgnoreCase("Peugeot") ?R.drawable.div_peugeot:
			mName.equalsIgnoreCase("Pontiac") ?R.drawable.div_pontiac:
			mName.equalsIgnoreCase("Porsche") ?R.drawable.div_porsche:
			mName.equalsIgnoreCase("Ram") ?R.drawable.div_ram:
			mName.equalsIgnoreCase("Rolls-Royce") ?R.drawable.div_rolls_royce:
			mName.equalsIgnoreCase("Saab") ?R.drawable.div_saab:
			mName.equalsIgnoreCase("Saturn") ?R.drawable.div_saturn:
			mName.equalsIgnoreCase("Scion") ?R.drawable.div_scion:
			mName.equalsIgnoreCase("Smart") ?R.drawable.div_smart:
			mName.equalsIgnoreCase("Subaru") ?R.drawable.div_subaru:
			mName.equalsIgnoreCase("Suzuki") ?R.drawable.div_suzuki:
			mName.equalsIgnoreCase("Tesla") ?R.drawable.div_tesla:
			mName.equalsIgnoreCase("Toyota") ?R.drawable.div_toyota:
			mName.equalsIgnoreCase("Volkswagen") ?R.drawable.div_volkswagen:
			mName.equalsIgnoreCase("Volvo") ?R.drawable.div_volvo:
			0;
	}
}
