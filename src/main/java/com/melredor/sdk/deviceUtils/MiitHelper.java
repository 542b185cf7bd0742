/*
 * Asks the device's OAID service for its ids and reports to one IGetter. getDeviceIds starts the
 * lookup, the service answers through OnSupport, and OnSupport passes on the OAID or an error.
 */
package com.melredor.sdk.deviceUtils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.melredor.sdk.utils.IGetter;

/**
 * 向设备的 OAID 服务获取 OAID
 */
public class MiitHelper implements IIdentifierListener {
	private IGetter listener;
	private boolean isSupportOAID = false;

	public MiitHelper(IGetter listener) {
		this.listener = listener;
	}

	public void getDeviceIds(Context context) {
		MdidSdkHelper.InitSdk(context, true, this);
	}

	@Override
	public void OnSupport(boolean isSupport, IdSupplier supplier) {
		isSupportOAID = isSupport;
		// A missing supplier counts as no support.
		if (isSupport && supplier != null) {
			listener.onOAIDGetComplete(supplier.getOAID());
		} else {
			listener.onOAIDGetError(new Exception("OAID is not supported on this device"));
		}
	}

	public boolean getIsSupportOAID() {
		return isSupportOAID;
	}
}
