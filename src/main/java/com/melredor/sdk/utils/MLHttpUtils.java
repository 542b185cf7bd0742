/*
 * Builds and sends the SDK's HTTP traffic. getHeaderParams gathers device and channel values into
 * a header map. Sign sorts the request parameters and those headers into one string, appends a
 * secret, and passes it to MLFunc.getManlingSign. httpGet and sendPost URL-encode parameters
 * through MapChangeUrlEncode and return the response body as one string. The two report failure
 * differently: httpGet returns null, while sendPost returns a message prefixed with "sdkerror1:".
 */
package com.melredor.sdk.utils;

import android.os.Build;

import com.manling.account.MLFunc;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MLHttpUtils {

	/**
	 * Entry order follows the map's own iteration, so a HashMap gives no fixed order. For example,
	 * {a:"x y"} becomes "a=x+y". A null value still writes "key=", and a null map gives "".
	 */
	private static String MapChangeUrlEncode(Map<String, String> m) {
		String result = "";
		if (m == null) {
			return result;
		}
		StringBuffer encoded = new StringBuffer();
		try {
			Set<String> keys = m.keySet();
			for (String key : keys) {
				if (encoded.length() != 0) {
					encoded.append("&");
				}
				if (m.get(key) != null) {

					// Only values are URL-encoded; keys are written as they are.
					encoded.append(key).append("=").append(URLEncoder.encode(m.get(key), "utf-8"));
				} else {
					encoded.append(key).append("=");
				}
			}
			result = encoded.toString();
		} catch (UnsupportedEncodingException e) {
		}

		return result;
	}



	/**
	 * Builds "k1=v1&k2=v2&...&" in ascending key order from both maps, then appends the secret.
	 * Empty and null values are dropped. Device keys are lowercased and their values trimmed, and
	 * a device entry replaces a parameter that has the same key. Example: params {b:"2", a:"1"}
	 * and device {X-App-OS:"Android"} give "a=1&b=2&x-app-os=Android&" followed by the secret.
	 */
	public static String Sign(Map<String, String> mapParam, Map<String, String> mapDevice, String secret) {

		// A TreeMap keeps natural String order, so the signed string does not depend on the order
		// of either input map.
		TreeMap<String, String> signInfo=new TreeMap<>();
		for (Map.Entry<String, String> entry : mapParam.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				signInfo.put(entry.getKey(), entry.getValue());
			}
		}
		for (Map.Entry<String, String> entry : mapDevice.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				signInfo.put(entry.getKey().toLowerCase(), entry.getValue().trim());
			}
		}
		StringBuilder sbd = new StringBuilder();
		for (Map.Entry<String, String> entry : signInfo.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				sbd.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
		}
		String tempsign = sbd.toString()+ secret;


		return  MLFunc.getManlingSign(tempsign);
	}

	// 获取设备信息
	public static Map<String, String> getHeaderParams() {


		Map<String, String> keyValue = new HashMap<String, String>();
		String cc=Integer.toString(MLSDK.getInstance().getCurrChannel());
		// Takes the channel's last two digits, so a channel of 1002 gives "02", which reads as 2.
		// A channel below 10 has only one character here, and substring throws.
		String paidString=cc.substring(cc.length()-2,cc.length());
	     // Only a code other than 33 on a domestic channel takes the first branch, and only code 2
	     // adds a header there. Code 33 or any overseas channel sends the advertising id and the
	     // "haiwai" marker instead.
	     if (Integer.valueOf(paidString) != 33 && !MLSDK.getInstance().isOverseasChannel()) {
			 if (Integer.valueOf(paidString)==2){
				 keyValue.put("X-App-ManLing", "manling");
			 }
	     }else {
			 keyValue.put("X-App-AdvId", MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext()));
			 keyValue.put("X-App-Manling", "haiwai");
		 }
		keyValue.put("X-App-AndroidId", MLSDKTools.getAndroidID(MLSDK.getInstance().getContext()));
		keyValue.put("X-App-MAC", MLSDKTools.getMac());
		keyValue.put("X-App-DeviceId", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		keyValue.put("X-App-OAID",MLSDK.getInstance().getOAID());
		keyValue.put("X-App-DeviceModel", Build.MODEL);
		keyValue.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
		keyValue.put("X-App-BId", MLSDK.getInstance().getPackageName());
		keyValue.put("X-App-OS", "Android");
		keyValue.put("X-App-OSVersion", Build.VERSION.RELEASE);
		// Written twice with the same value, again below; the map keeps only one entry per key.
		keyValue.put("X-App-IMEI", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		keyValue.put("X-App-NetType", MLSDKTools.GetNetworkType(MLSDK.getInstance().getContext()));

		// The value from getCurTime is added to the local clock before it is sent.
		long timestamp= System.currentTimeMillis() + MLSDK.getInstance().getCurTime();
		keyValue.put("X-App-Time", timestamp+"");


		String extInfo = MLSDK.getInstance().getExtInfo();
		if(extInfo != null && extInfo.length() > 0) {
			keyValue.put("X-App-ExtInfo", extInfo);
		}
		// The map keeps one value per key, so this final write decides the IMEI header.
		keyValue.put("X-App-Vists", MLSDK.getInstance().getVists()+"");

		keyValue.put("X-App-IMEI", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));

		return keyValue;
	}

	public static String httpGet(String url, Map<String, String> params) {
		if (url == null || url.length() == 0) {
			return "";
		}
		String result = null;

		HttpURLConnection urlConnection = null;
		InputStreamReader isr = null;
		BufferedReader reader;
		StringBuffer resultBuffer = new StringBuffer();
		String tempLine;

		String query = "";
		if (params != null) {
			query = MapChangeUrlEncode(params);
		}

		// When url already has a '?', the query is joined with no separator, so such a url must
		// end in '?' or '&' to keep its own parameters apart.
		if (url.indexOf("?") != -1) {
			url = url + query;
		} else {
			url = url + "?" + query;
		}

		try {
			URL mURL = new URL(url);
			urlConnection = (HttpURLConnection) mURL.openConnection();
			urlConnection.setConnectTimeout(20000);// 连接超时20秒
			urlConnection.setReadTimeout(20000);
			isr = new InputStreamReader(urlConnection.getInputStream());
			reader = new BufferedReader(isr);
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((tempLine = reader.readLine()) != null) {
				resultBuffer.append(tempLine);
			}
			result = resultBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();

			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * headers must not be null: its keySet call sits inside the try, so a null map ends in an
	 * "sdkerror1:" result and no request is sent.
	 */
	public static String sendPost(String url, Map<String, String> params, Map<String, String> headers) {

		
		HttpURLConnection conn = null;
        InputStreamReader isr = null;
        String result = null;
        BufferedReader reader;
        
        String postString = "";
	       if(params!=null){
	    	   postString = MapChangeUrlEncode(params);
	       }
	       
	       Locale locale = Locale.getDefault();
	       String slang = locale.getLanguage() + "-" + locale.getCountry();

		
		try{
			// TLS 设置，使用系统默认的证书校验
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}catch (KeyManagementException e) {
			e.printStackTrace();
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

        try {

        	URL realurl = new URL(url);
        	conn = (HttpURLConnection) realurl.openConnection();
        	
        	// header 参数
        	Set<String> kset = headers.keySet();
        	for(String k:kset)
        		conn.setRequestProperty(k, headers.get(k));


            conn.setDoInput(true); //允许建立输入
            conn.setDoOutput(true);//允许建立输出
            conn.setUseCaches(false);

            conn.setConnectTimeout(20000);// 连接超时20秒
            conn.setReadTimeout(20000);

            conn.setRequestMethod("POST");
            // These are set after the caller's headers, so they replace any caller header of the
            // same name.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Accept-Language", slang);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char. That is exact for URL-encoded
            // values, but only for keys that are plain ASCII.
            dos.writeBytes(postString);
            dos.flush();
            dos.close();

            isr = new InputStreamReader(conn.getInputStream());
            reader = new BufferedReader(isr);    	
            String tempLine = null;
            StringBuffer resultBuffer = new StringBuffer();
                	
        	while((tempLine = reader.readLine()) != null){
        		resultBuffer.append(tempLine);
        	}
        	result = resultBuffer.toString();
        } catch (Exception e) {
        	// The error text goes back as the result instead of being thrown, so callers must look
        	// for this prefix.
        	result = "sdkerror1:"+e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            
            if(isr!=null){
            	try {
					isr.close();
				} catch (IOException e) {
					// A failed close replaces the result even after a successful read.
					result = "sdkerror1:"+e.getMessage();
				}
            }
        }
        return result;
    
	}

}
