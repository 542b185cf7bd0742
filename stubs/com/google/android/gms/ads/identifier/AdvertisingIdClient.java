/*
 * Stand-in for the advertising ID client of Google Play services, which is not rebuilt here. It
 * has no ID, and fails as a device without the service does, unless a test's own call sets one.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
	private static String advertisingId;

	/** Gives the simulated device an advertising ID; null takes it away. Tests only. */
	public static void setAdvertisingId(String id) {
		advertisingId = id;
	}

	/**
	 * Unlike Play services, this stub does no main-thread check. The real client throws
	 * IllegalStateException there.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		if (advertisingId == null) {
			throw new IOException("Google Play services is not available on this device");
		}
		return new Info(advertisingId);
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
