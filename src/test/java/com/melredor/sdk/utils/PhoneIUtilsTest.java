/*
 * Checks how PhoneIUtils gets device ids: the IMEI lookup with its MEID fallback and its need for
 * the permission, and the default id built from the advertising ID or made at random. It also
 * checks the OAID lookup that MLSDK.init starts.
 */
package com.melredor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melredor.sdk.MLSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class PhoneIUtilsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Both stubs keep their id in a static field, so each test resets them.
		AdvertisingIdClient.setAdvertisingId(null);
		MdidSdkHelper.setDeviceOaid(null);
	}

	@Test
	public void imeiFallsBackToMeidAndNeedsThePermission() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setMeid("A1000049B4D5E7");
		shadowOf(tm).setReadPhoneStatePermission(false);
		// Without READ_PHONE_STATE the lookup gives null, even though an MEID is set.
		assertNull(PhoneIUtils.getIMEI(activity, 0));

		shadowOf(tm).setReadPhoneStatePermission(true);
		// With no IMEI set the MEID is returned; once an IMEI is set, the IMEI wins.
		assertEquals("A1000049B4D5E7", PhoneIUtils.getIMEI(activity, 0));
		shadowOf(tm).setImei(0, "490154203237518");
		assertEquals("490154203237518", PhoneIUtils.getIMEI(activity, 0));
	}

	@Test
	public void defaultIdEndsWithTheAdvertisingIdOrIsRandom() {
		AdvertisingIdClient.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");
		// With this ID the result is 35, then thirteen digits, then the ID's last group.
		assertTrue(PhoneIUtils.getDefaultId().matches("35[0-9]{13}10b96e40000d"));
		AdvertisingIdClient.setAdvertisingId(null);
		// Without an ID, the result is an upper-case UUID.
		assertTrue(PhoneIUtils.getDefaultId().matches("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}"));
	}

	@Test
	public void initLooksUpTheOaidOfTheDevice() {
		MdidSdkHelper.setDeviceOaid("oaid-1");
		MLSDK.getInstance().init(activity, 1002, "bid", false);
		assertEquals("oaid-1", MLSDK.getInstance().getOAID());

		// Cleared first so the null below comes from the unsupported lookup, not from the first
		// init's OAID.
		PhoneIUtils.setMsaId(null);
		MdidSdkHelper.setDeviceOaid(null);
		MLSDK.getInstance().init(activity, 1002, "bid", false);
		assertNull(MLSDK.getInstance().getOAID());
		assertTrue(ShadowLog.getLogsForTag("MLSDK").stream().anyMatch(l -> l.msg.equals("message2:不支持的设备")));
	}

	@Test
	public void ipAddressIsANonLoopbackIpv4OrEmpty() throws Exception {
		String ip = PhoneIUtils.getIPAddress();
		assertTrue(ip, ip.isEmpty() || ip.matches("[0-9]+(\\.[0-9]+){3}") && !InetAddress.getByName(ip).isLoopbackAddress());
	}
}
