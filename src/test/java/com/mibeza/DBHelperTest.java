/*
 * Checks the database helper on a Robolectric activity. Saved scores land in the rank table in
 * insertion order. A stored version older than "v1.0" makes the next helper come back at "v1.0"
 * with no scores. loadAll returns city rows with nameZH and pyname in columns 1 and 2.
 */
package com.mibeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.mibeza.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Joins the rank table's scores in _id order with single spaces, so saving 12.5 then 3 gives
	 * "12.5 3.0"; an empty table gives "".
	 */
	static String scores(DBHelper helper) {
		StringBuilder scores = new StringBuilder();
		try (Cursor cursor = helper.db.rawQuery("select score from rank order by _id", null)) {
			while (cursor.moveToNext())
				scores.append(cursor.getFloat(0)).append(' ');
		}
		return scores.toString().trim();
	}

	@Test
	public void savesScoresAndCopiesTheAssetAgainWhenOutdated() {
		DBHelper helper = new DBHelper(activity);
		assertEquals("v1.0", helper.getVersion());
		assertTrue(helper.save(12.5f));
		assertTrue(helper.save(3f));
		assertEquals("12.5 3.0", scores(helper));

		ContentValues version = new ContentValues();
		version.put("version", "v0.9");
		// Writing "v0.9" into sysconfig and closing means the next constructor sees an outdated
		// version, and the test expects "v1.0" and an empty rank table after it.
		helper.db.update("sysconfig", version, null, null);
		helper.close();

		helper = new DBHelper(activity);
		assertEquals("v1.0", helper.getVersion());
		assertEquals("", scores(helper));
		helper.close();
	}

	@Test
	public void loadAllReturnsTheCities() {
		DBHelper helper = new DBHelper(activity);
		ContentValues city = new ContentValues();
		city.put("nameZH", "北京");
		city.put("pyname", "beijing");
		helper.db.insert("city", null, city);

		try (Cursor cursor = helper.loadAll()) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("北京", cursor.getString(1));
			assertEquals("beijing", cursor.getString(2));
		}
		helper.close();
	}
}
