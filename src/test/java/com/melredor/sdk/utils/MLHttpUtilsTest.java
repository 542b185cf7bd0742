/*
 * Checks MLHttpUtils against a local echo server: the string that is signed, which headers each
 * channel adds, and how GET and POST carry parameters and headers. It also checks what a refused
 * or silent connection returns. Setup gives the simulated phone a fixed IMEI so the device headers
 * can be compared.
 */
package com.melredor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.server.EchoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MLHttpUtilsTest {
	private static final String IMEI = "490154203237518";

	private Activity activity;
	private EchoServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, IMEI);
		server = new EchoServer();
	}

	/**
	 * The advertising ID and extInfo live in static or singleton state, so they are cleared to
	 * keep one test's values out of the next.
	 */
	@After
	public void tearDown() {
		server.stop();
		AdvertisingIdClient.setAdvertisingId(null);
		MLSDK.getInstance().setExtInfo(null);
	}

	/**
	 * init must run first, because the headers read the channel, bid and overseas flag from the
	 * SDK singleton.
	 */
	private Map<String, String> headers(int channel, boolean overseas) {
		MLSDK.getInstance().init(activity, channel, "bid", overseas);
		return MLHttpUtils.getHeaderParams();
	}

	@Test
	public void signSortsDropsEmptyValuesAndLowerCasesDeviceKeys() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("b", "2");
		params.put("a", "1");
		params.put("e", "");
		params.put("n", null);
		Map<String, String> device = new HashMap<>();
		device.put("X-App-Z", " z ");
		// Keys are sorted, the empty and null values dropped, the header key lower-cased and its
		// value trimmed, then the secret follows a last ampersand.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("a=1&b=2&x-app-z=z&s".getBytes(StandardCharsets.UTF_8));
		// %032x keeps leading zeros, giving the 32 hex digits that Sign returns.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), MLHttpUtils.Sign(params, device, "s"));
	}

	@Test
	public void headersFollowTheChannel() {
		MLSDK.getInstance().setExtInfo("ext");
		Map<String, String> h = headers(1002, false);
		assertEquals("manling", h.get("X-App-ManLing"));
		assertFalse(h.containsKey("X-App-Manling"));
		assertEquals("ext", h.get("X-App-ExtInfo"));
		assertEquals("bid", h.get("X-App-PackId"));
		assertEquals(activity.getPackageName(), h.get("X-App-BId"));
		assertEquals(IMEI, h.get("X-App-DeviceId"));
		assertEquals(IMEI, h.get("X-App-IMEI"));

		MLSDK.getInstance().setExtInfo(null);
		AdvertisingIdClient.setAdvertisingId("ad-id");
		// Channel 1033 moves the marker to X-App-Manling with the value haiwai and adds the
		// advertising ID.
		h = headers(1033, false);
		assertEquals("haiwai", h.get("X-App-Manling"));
		assertEquals("ad-id", h.get("X-App-AdvId"));
		assertFalse(h.containsKey("X-App-ManLing"));
		assertFalse(h.containsKey("X-App-ExtInfo"));
		// The overseas flag gives the same marker on a channel that otherwise has none.
		assertEquals("haiwai", headers(1005, true).get("X-App-Manling"));

		h = headers(1005, false);
		assertFalse(h.containsKey("X-App-ManLing") || h.containsKey("X-App-Manling") || h.containsKey("X-App-AdvId"));
	}

	@Test
	public void getSendsParamsInTheQuery() {
		String answer = MLHttpUtils.httpGet(server.url(), new TreeMap<>(Map.of("a", "1", "b", "x y")));
		// The space is form-encoded as a plus sign.
		assertTrue(answer, answer.startsWith("GET /?a=1&b=x+y "));
	}

	@Test
	public void postSendsParamsAndHeaders() {
		// Lower-cased because header names may come back in another case.
		String answer = MLHttpUtils.sendPost(server.url(), Map.of("a", "1"), headers(1002, false)).toLowerCase();
		assertTrue(answer, answer.startsWith("post / body=a=1 "));
		assertTrue(answer, answer.contains("x-app-deviceid: " + IMEI));
		assertTrue(answer, answer.contains("content-type: application/x-www-form-urlencoded"));
	}

	@Test
	public void refusedConnectionGivesNullOrErrorPrefix() {
		server.stop();
		assertNull(MLHttpUtils.httpGet(server.url(), Map.of("a", "1")));
		// The two calls fail differently: GET gives null, and POST gives a string starting with
		// sdkerror1:.
		assertTrue(MLHttpUtils.sendPost(server.url(), Map.of("a", "1"), Map.of()).startsWith("sdkerror1:"));
	}

	@Test
	public void stalledServerTimesOut() throws Exception {
		// With a backlog of 1 and no accept, the connection opens but nothing is ever answered.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			// The 60-second bound fails the test rather than hanging it if httpGet waits too long;
			// httpGet must give up and return null.
			assertNull(Executors.newSingleThreadExecutor().submit(() -> MLHttpUtils.httpGet(url, Map.of("a", "1"))).get(60, TimeUnit.SECONDS));
		}
	}
}
