/*
 * Stand-in for the device's OAID service (the OAID SDK), which no registry serves. It is a device
 * without OAID support unless a test's own call gives it an OAID.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
	private static String deviceOaid;

	/** Gives the simulated device an OAID; null takes its support away. Tests only. */
	public static void setDeviceOaid(String oaid) {
		deviceOaid = oaid;
	}

	public static void InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
		String oaid = deviceOaid;
		listener.OnSupport(oaid != null, oaid == null ? null : () -> oaid);
	}
}
