/*
 * Told how one permission request ended: granted, or refused, a cancelled prompt included.
 */
package com.melredor.sdk.permission;

/**
 * 权限申请结果回调
 */
public interface PermissionCallback {
	void permissionGranted();

	void permissionRefused();
}
