/*
 * Pairs a permission prompt's request code with the callback that should hear its answer. Equality
 * by code alone lets a code from Android find its pending request.
 */
package com.melredor.sdk.permission;

import java.util.ArrayList;

/**
 * 一次权限申请，按请求码区分
 */
public class PermissionRequest {
	// Codes count up within the 16 bits that requestPermissions accepts, so no two pending
	// requests share one.
	private static int lastRequestCode = 0;

	private int requestCode;
	private PermissionCallback permissionCallback;

	public PermissionRequest(int requestCode) {
		this.requestCode = requestCode;
	}

	public PermissionRequest(ArrayList<String> permissions, PermissionCallback permissionCallback) {
		// For example, the first request gets 1, and the one after 65535 gets 0.
		lastRequestCode = (lastRequestCode + 1) & 0xffff;
		this.requestCode = lastRequestCode;
		this.permissionCallback = permissionCallback;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public PermissionCallback getPermissionCallback() {
		return permissionCallback;
	}

	@Override
	public boolean equals(Object o) {
		// The callback is left out, so a request made from a bare code equals the pending one with
		// that code.
		return o instanceof PermissionRequest && ((PermissionRequest) o).requestCode == requestCode;
	}

	@Override
	public int hashCode() {
		return requestCode;
	}
}
