package com.welvelix.service;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.welvelix.XmppTests;
import com.welvelix.aidl.ParcelWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XmppSettingTest {

	/** What IXMPP.connect carries to a service in another process. */
	@Test
	public void settingCrossesTheBinderWhole() {
		XmppSetting setting = XmppTests.setting("ann");
		setting.setSSL(true);
		setting.setSyncMessage(true);
		setting.setResource("phone");
		setting.setStatusMode(2);
		setting.setStatusMessage("away");
		setting.setConnectTimeout(30);
		setting.setListenScreenOn(true);
		Parcel parcel = Parcel.obtain();
		new ParcelWrapper(2, setting).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ParcelWrapper wrapper = ParcelWrapper.CREATOR.createFromParcel(parcel);
		XmppSetting copy = (XmppSetting) wrapper.getParcel();
		assertEquals(2, wrapper.getType());
		assertEquals(setting.toString(), copy.toString());
		assertEquals("secret", copy.getPassword());
		assertEquals(XmppTests.PERMISSION, copy.getPermission());
	}
}
