/*
 * Asks Android for runtime permissions and sends the outcome to a PermissionCallback.
 * askForPermission calls back at once when every permission is already held. Otherwise it stores a
 * PermissionRequest in the static pendingRequests list and starts the system dialog with that
 * request's code. The host activity must forward its onRequestPermissionsResult to
 * onRequestPermissionResult. That method finds the stored request, calls permissionGranted only
 * when every result is granted and permissionRefused otherwise, and then removes the request.
 */
package com.melredor.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melredor.sdk.MLSDK;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 权限管理类
 *
 */
public class PermissionManager {
	static final String TAG = PermissionManager.class.getSimpleName();

	/**
	 * Shared across all callers and activities; an entry stays here from askForPermission until
	 * its request code comes back through onRequestPermissionResult.
	 */
	private static ArrayList<PermissionRequest> pendingRequests = new ArrayList<>();
	// 默认回调，不处理结果
	private static PermissionCallback defaultCallback = new PermissionCallback() {
		@Override
		public void permissionGranted() {
		}

		@Override
		public void permissionRefused() {
		}
	};

	/**
	 * 检查权限 permission
	 * 
	 * @param activity
	 * @param permission
	 * @param callback
	 */
	public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
		askForPermission(activity, new String[] { permission }, callback);
	}

	/**
	 * 
	 * 单独使用PermissionManager，需要在activity中调用这个方法检查权限 <br>
	 * 返回结果使用callback处理
	 * 
	 * @param activity
	 * @param permissions
	 * @param callback
	 */
	public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
		// With a null callback nothing happens at all, not even the system request, so a caller
		// that only wants the dialog must pass a callback such as defaultCallback.
		if (callback != null) {
			if (hasPermission(activity, permissions)) {
				callback.permissionGranted();
			} else {
				// The request keeps its own list copy, and its request code links the system
				// result back to this callback.
				PermissionRequest pr = new PermissionRequest(new ArrayList<>(Arrays.asList(permissions)), callback);
				pendingRequests.add(pr);
				ActivityCompat.requestPermissions(activity, permissions, pr.getRequestCode());
			}

		}
	}

	/**
	 * 检查读取手机状态权限
	 * @param activity
	 * @return 有权限返回true，否则返回false
	 */
	public static boolean checkBasePermission(Activity activity){
		boolean getPermission=true;
		if (null==activity){
			Log.e(TAG, "activity is null");
		}
		// Below Android M, permissions are granted at install time, so the check is skipped and
		// true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On M and above, a null activity reaches checkPermission, which throws after the log
			// above.
			if (!PermissionManager.checkPermission(activity, "android.permission.READ_PHONE_STATE")){
				getPermission=false;
			}
		}

		return  getPermission;
	}

	/**
	 * 检查单个权限
	 * 
	 * @param activity
	 * @param permission
	 * @return 有权限返回true，否则返回false
	 */
	public static boolean checkPermission(Activity activity, String permission) {
		if (activity==null){
			throw new RuntimeException("permission context is null");
		}
		if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;

	}

	/**
	 * 判断权限集合，是否已经授予了权限
	 * 
	 * @param permissions
	 *            需要申请的权限
	 * @return 是否都已经授权
	 */
	public static boolean hasPermission(Activity activity, String[] permissions) {
		// An empty array passes the loop and counts as fully granted.
		for (String permission : permissions) {
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 在activity调用onRequestPermissionsResult时，需要调用这个方法
	 *
	 * @param requestCode
	 *            回传的请求码
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// This probe object is built only to find the stored request; the lookup depends on
		// PermissionRequest equality through ArrayList.contains and indexOf.
		PermissionRequest pr = new PermissionRequest(requestCode);
		// Codes that match no pending request, such as a second delivery of the same result, are
		// ignored.
		if (pendingRequests.contains(pr)) {
            PermissionRequest permissionRequest=pendingRequests.get(pendingRequests.indexOf(pr));
			if (permissionRequest.getPermissionCallback() != null) {
				if (verifyPermissions(grantResults)) {
					permissionRequest.getPermissionCallback().permissionGranted();
				} else {
					permissionRequest.getPermissionCallback().permissionRefused();
				}
			}
			// The request is removed even when its callback is null, so each request code is
			// answered at most once.
			pendingRequests.remove(pr);
		}
	}





	/**
	 * 权限请求结果，验证 是否都通过了
	 * 
	 * @param grantResults
	 *            权限请求结果
	 * @return 是否所有权限都通过了
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		// An empty grantResults, as when the request is cancelled, counts as refused.
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	public static void requestPermission(){
		// Passes the SDK's stored context as the Activity and ignores the result through the no-op
		// defaultCallback.
		PermissionManager.askForPermission(MLSDK.getInstance().getContext(), new String[] { "android.permission.READ_PHONE_STATE" }, defaultCallback);
	}

	/**
	 * 是否需要提示
	 *
	 * @param activity
	 * @param permission
	 * @return
	 */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}
}
