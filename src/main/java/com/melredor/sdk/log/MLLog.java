/*
 * Writes error messages to the Android log under the tag MLSDK, where tests read them back.
 */
package com.melredor.sdk.log;

import android.util.Log;

public class MLLog {
	static final String TAG = "MLSDK";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
