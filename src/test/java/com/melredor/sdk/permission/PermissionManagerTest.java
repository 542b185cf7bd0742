/*
 * Checks PermissionManager under Robolectric. A held permission is granted without a prompt, and
 * each prompt's answer reaches its own callback once. requestPermission asks for READ_PHONE_STATE
 * on the SDK's Activity, and the check helpers follow what the shadow application grants.
 */
package com.melredor.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.melredor.sdk.MLSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
	private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	private Activity activity;
	/**
	 * Each callback call appends here, so the tests compare both the answers and their order.
	 */
	private final List<String> answers = new ArrayList<>();
	private final PermissionCallback callback = new PermissionCallback() {
		@Override
		public void permissionGranted() {
			answers.add("granted");
		}

		@Override
		public void permissionRefused() {
			answers.add("refused");
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private int ask() {
		PermissionManager.askForPermission(activity, PHONE, callback);
		// The shadow remembers the last prompt, so its code is the one just assigned.
		return shadowOf(activity).getLastRequestedPermission().requestCode;
	}

	@Test
	public void heldPermissionIsGrantedWithoutPrompt() {
		shadowOf(activity.getApplication()).grantPermissions(PHONE);
		PermissionManager.askForPermission(activity, PHONE, callback);
		// Null means no prompt was shown, yet the callback still ran once.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(Arrays.asList("granted"), answers);
	}

	@Test
	public void eachAnswerReachesTheCallbackOfItsRequestOnce() {
		int granted = ask();
		int refused = ask();
		int cancelled = ask();
		// A code that matches no pending request is ignored.
		PermissionManager.onRequestPermissionResult(-1, new String[] { PHONE }, new int[] { GRANTED });
		assertTrue(answers.isEmpty());

		PermissionManager.onRequestPermissionResult(refused, new String[] { PHONE }, new int[] { DENIED });
		PermissionManager.onRequestPermissionResult(granted, new String[] { PHONE }, new int[] { GRANTED });
		// Empty arrays, as Android gives for a cancelled prompt, count as a refusal.
		PermissionManager.onRequestPermissionResult(cancelled, new String[0], new int[0]);
		// A second answer with a code already used is dropped, so granted appears once: the list
		// reads refused, granted, refused.
		PermissionManager.onRequestPermissionResult(granted, new String[] { PHONE }, new int[] { GRANTED });
		assertEquals(Arrays.asList("refused", "granted", "refused"), answers);
	}

	@Test
	public void requestPermissionAsksForPhoneStateForTheSdkActivity() {
		// init sets the Activity that requestPermission prompts on.
		MLSDK.getInstance().init(activity, 1002, "bid", false);
		PermissionManager.requestPermission();
		assertEquals(Arrays.asList(PHONE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void checksSeeGrantedAndDeniedPermissions() {
		shadowOf(activity.getApplication()).grantPermissions(PHONE);
		assertTrue(PermissionManager.checkPermission(activity, PHONE));
		assertFalse(PermissionManager.checkPermission(activity, CAMERA));
		assertTrue(PermissionManager.hasPermission(activity, new String[] { PHONE }));
		assertFalse(PermissionManager.hasPermission(activity, new String[] { PHONE, CAMERA }));
		// True with READ_PHONE_STATE granted and CAMERA not, so the base check needs the first and
		// not the second.
		assertTrue(PermissionManager.checkBasePermission(activity));
		assertTrue(PermissionManager.verifyPermissions(new int[] { GRANTED, GRANTED }));
		assertFalse(PermissionManager.verifyPermissions(new int[] { GRANTED, DENIED }));

		// The rationale answer comes from the shadow package manager, not from a grant.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		assertTrue(PermissionManager.shouldShowRequestPermissionRationale(activity, CAMERA));
		shadowOf(activity.getApplication()).denyPermissions(PHONE);
		// Revoking READ_PHONE_STATE is enough to fail the base check.
		assertFalse(PermissionManager.checkBasePermission(activity));
	}
}
