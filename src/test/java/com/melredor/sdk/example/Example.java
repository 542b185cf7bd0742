package com.melredor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.melredor.sdk.server.EchoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Starts the example: mvn -q test -Dtest=Example; -Drefuse=true answers the prompt with a refusal.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		EchoServer server = new EchoServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// A known IMEI means the printed headers and sign carry a fixed id.
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "490154203237518");
			Intent intent = new Intent(app, GameActivity.class).putExtra(GameActivity.EXTRA_SERVER, server.url());
			GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

			// The user answers the prompt, and Android hands the answer to the Activity.
			ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
			// Reads the system property "refuse". When it is unset, the permission is granted.
			boolean refuse = Boolean.getBoolean("refuse");
			int[] results = new int[prompt.requestedPermissions.length];
			Arrays.fill(results, refuse ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
			// The app-level state must agree with the results, or later permission checks would
			// still see the old state.
			if (refuse) {
				shadowOf(app).denyPermissions(prompt.requestedPermissions);
			} else {
				shadowOf(app).grantPermissions(prompt.requestedPermissions);
			}
			// Robolectric does not answer the prompt itself, so the result is delivered here.
			activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
			// This is null when the permission was refused. The join lets the requests finish
			// before the server stops.
			if (activity.requests != null) {
				activity.requests.join();
			}
		} finally {
			server.stop();
		}
	}
}
