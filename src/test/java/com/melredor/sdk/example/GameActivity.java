/*
 * Plays a game's part in the example. On creation it starts the SDK and asks for READ_PHONE_STATE.
 * Once that is granted, a background thread builds the SDK's headers, signs two parameters, sends
 * them by POST and GET, and prints each step.
 */
package com.melredor.sdk.example;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.permission.PermissionCallback;
import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * A game's Activity, using the SDK as a game does: Example starts it under Robolectric.
 */
public class GameActivity extends Activity {
	static final String EXTRA_SERVER = "server";

	/**
	 * Set only on a grant, so Example joins it only when it is not null, to wait for the output.
	 */
	Thread requests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLSDK.getInstance().init(this, 1002, "com.melredor.game", false);
		PermissionManager.askForPermission(this, Manifest.permission.READ_PHONE_STATE, new PermissionCallback() {
			@Override
			public void permissionGranted() {
				// Network calls stay off the main thread, as Android requires.
				requests = new Thread(() -> sendRequests(getIntent().getStringExtra(EXTRA_SERVER)));
				requests.start();
			}

			@Override
			public void permissionRefused() {
				System.out.println("READ_PHONE_STATE refused: nothing is sent");
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without this hand-off PermissionManager never learns the answer, and neither callback
		// runs.
		PermissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	private void sendRequests(String server) {
		Map<String, String> headers = MLHttpUtils.getHeaderParams();
		Map<String, String> params = new TreeMap<>();
		params.put("role", "hero");
		params.put("level", "7");
		// Sign reads the map before put adds sign, so the signature covers role, level and the
		// same headers later sent with the POST.
		params.put("sign", MLHttpUtils.Sign(params, headers, "secret"));
		System.out.println("IMEI: " + MLSDK.getInstance().getImei(this));
		System.out.println("headers: " + new TreeMap<>(headers));
		System.out.println("sign: " + params.get("sign"));
		System.out.println("POST answer: " + MLHttpUtils.sendPost(server + "login", params, headers));
		System.out.println("GET answer: " + MLHttpUtils.httpGet(server + "notice", params));
	}
}
