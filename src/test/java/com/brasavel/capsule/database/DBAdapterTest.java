/*
 * Checks DBAdapter on Robolectric's application context: holder rows are saved, found, updated in
 * place, selected and deleted, and positions from an older database file are moved into the
 * current store on conversion.
 */
package com.brasavel.capsule.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.HolderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	/**
	 * Only the id and name are set; every other field keeps the bean's default, which is why
	 * isAdmin() is expected false later.
	 */
	private static HolderBean holder(long holderId, String name) {
		HolderBean bean = new HolderBean();
		bean.setHolderId(holderId);
		bean.setName(name);
		return bean;
	}

	@Test
	public void holdersAreSavedFoundUpdatedAndDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		DBAdapter.saveHolders(context, Arrays.asList(holder(1, "Tom"), holder(2, "Ann")));
		assertEquals(2, DBAdapter.getHolders(context).size());

		// A count still of 2 shows the update replaced the row with holderId 2 instead of adding
		// one.
		DBAdapter.updateHolder(context, holder(2, "Annie"));
		assertEquals(2, DBAdapter.getHolders(context).size());
		assertEquals("Annie", DBAdapter.getHolderById(context, 2).getName());

		DBAdapter.setCurrentHolder(context, DBAdapter.getHolderById(context, 2));
		assertEquals(2, DBAdapter.getCurrentHolder(context).getHolderId());
		DBAdapter.delHolder(context, DBAdapter.getCurrentHolder(context));
		List<HolderBean> left = DBAdapter.getHolders(context);
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getHolderId());
		// Deleting the current holder leaves holder 1 with select 1, so the one remaining holder
		// is expected to be marked selected.
		assertEquals(1, left.get(0).getSelect());
		assertFalse(left.get(0).isAdmin());
	}

	/** The first launch after an update moves the old database's positions under their watch, past a row without coordinates. */
	@Test
	public void legacyPositionsMoveUnderTheirHolder() {
		Context context = RuntimeEnvironment.getApplication();
		// Creates the older database under the file name the conversion opens, with a position
		// table in its old all-text layout.
		SQLiteDatabase old = context.openOrCreateDatabase("com.brasavel.capsule.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE position (_id TEXT,holderId TEXT,longitude TEXT,latitude TEXT,date TEXT,station TEXT,"
				+ "electric INTEGER,outrange INTEGER,address TEXT,locationMode TEXT,nearPositionCount INTEGER,quantum TEXT)");
		// Both rows belong to holder '7'; the first has empty coordinates, the second has
		// coordinates, so the conversion must get past the empty row.
		old.execSQL("INSERT INTO position (holderId,longitude,latitude,date) VALUES ('7','','','2024-01-01 08:00:00'),"
				+ "('7','114.05','22.54','2024-01-01 09:00:00')");
		old.close();
		DBAdapter.convertOldDbToDbUtils(context);
		// Only the second row has a latitude, 22.54; the delta of 0 demands the exact value back.
		assertEquals(22.54, DBAdapter.getLastPosition(context, 7).getLatitude(), 0);
	}
}
