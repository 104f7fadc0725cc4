/*
 * Checks that an XmppSetting handed to XmppContext.connect reaches the service complete: the test
 * sets several fields away from their defaults, connects, lets pending work run, then reads the
 * stored setting back and compares it with the one sent, by toString and by password and
 * permission.
 */
package com.welvelix.service;

import static com.welvelix.XmppFixture.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welvelix.XmppFixture;
import com.welvelix.context.XmppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XmppSettingTest {

	/** IXMPP.connect parcels the setting for the service's process, which saves what it reads. */
	@Test
	public void settingReachesTheServiceWhole() {
		Application app = RuntimeEnvironment.getApplication();
		XmppContext xmpp = bindService(app, new XmppFixture.Receiver());
		XmppSetting setting = setting(newUser("nobody"));
		// Each setter below changes one field, so a field lost on the way shows as a toString
		// mismatch.
		setting.setSSL(true);
		setting.setSyncMessage(true);
		setting.setResource("phone");
		setting.setStatusMode(2);
		setting.setStatusMessage("away");
		setting.setConnectTimeout(30);
		setting.setListenScreenOn(true);
		xmpp.connect(setting, false);
		idle();
		// Read from storage rather than reusing the sent object, so the comparison covers what was
		// actually saved.
		XmppSetting saved = XmppSetting.readSetting(app);
		assertEquals(setting.toString(), saved.toString());
		assertEquals("secret", saved.getPassword());
		assertEquals(PERMISSION, saved.getPermission());
		xmpp.disconnect(true);
		idle();
		XmppContext.release();
	}
}
