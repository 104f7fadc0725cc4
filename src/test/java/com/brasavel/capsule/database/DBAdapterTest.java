package com.brasavel.capsule.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brasavel.capsule.bean.HolderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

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

		DBAdapter.updateHolder(context, holder(2, "Annie"));
		assertEquals(2, DBAdapter.getHolders(context).size());
		assertEquals("Annie", DBAdapter.getHolderById(context, 2).getName());

		DBAdapter.setCurrentHolder(context, DBAdapter.getHolderById(context, 2));
		assertEquals(2, DBAdapter.getCurrentHolder(context).getHolderId());
		DBAdapter.delHolder(context, DBAdapter.getCurrentHolder(context));
		List<HolderBean> left = DBAdapter.getHolders(context);
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getHolderId());
		assertEquals(1, left.get(0).getSelect());
	}
}
