/*
 * Holds one process-wide SDK state: init stores the game's Activity, channel number, channel bid
 * and overseas flag, and starts the OAID lookup. MLHttpUtils.getHeaderParams reads these values,
 * as its tests show. Device ids come from PhoneIUtils or the advertising ID client, and the IMEI
 * is looked up once and then kept. Call init before any getter that uses the Activity.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melredor.sdk.utils.PhoneIUtils;

/**
 * SDK 入口，游戏在 Activity 中调用 init
 */
public class MLSDK {
	private static MLSDK instance;

	private Activity context;
	private int currChannel;
	private String currChannelBid;
	private boolean overseas;
	private String extInfo;
	// The server clock's offset from the local one.
	private long curTime = 0;
	private int vists;
	private String imei;

	/**
	 * Created on the first call; synchronized so callers on different threads, such as a request
	 * thread and the main thread, get the same instance.
	 */
	public static synchronized MLSDK getInstance() {
		if (instance == null) {
			instance = new MLSDK();
		}
		return instance;
	}

	public void init(Activity activity, int channel, String channelBid, boolean overseas) {
		this.context = activity;
		this.currChannel = channel;
		this.currChannelBid = channelBid;
		this.overseas = overseas;
		PhoneIUtils.initMsaId(activity);
	}

	public Activity getContext() {
		return context;
	}

	public int getCurrChannel() {
		return currChannel;
	}

	public String getCurrChannelBid() {
		return currChannelBid;
	}

	public boolean isOverseasChannel() {
		return overseas;
	}

	/**
	 * Throws NullPointerException before init, while context is still null.
	 */
	public String getPackageName() {
		return context.getPackageName();
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public long getCurTime() {
		return curTime;
	}

	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}

	public int getVists() {
		return vists;
	}

	public void setVists(int vists) {
		this.vists = vists;
	}

	/**
	 * The IMEI, or a default id when there is none; kept once found, so every header of a request
	 * carries one id.
	 */
	public String getImei(Context context) {
		if (TextUtils.isEmpty(imei)) {
			String id = PhoneIUtils.getIMEI(context, 0);
			imei = TextUtils.isEmpty(id) ? PhoneIUtils.getDefaultId() : id;
		}
		return imei;
	}

	public String getOAID() {
		return PhoneIUtils.getMsaId();
	}

	public String getAdVertisingID(Context context) {
		try {
			// Any failure gives null instead, such as the IOException thrown when the device has
			// no ID.
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			return null;
		}
	}
}
