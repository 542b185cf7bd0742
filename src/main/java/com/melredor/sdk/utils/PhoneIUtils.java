/*
 * Reads device identifiers: IMEI or MEID by Android version and SIM slot, the first non-loopback
 * IPv4 address, a derived fallback id, and the OAID. The OAID arrives asynchronously. initMsaId
 * asks MiitHelper for device ids, the static IGetter stores the value in msaid when MiitHelper
 * reports completion, and getMsaId returns null until that has happened or setMsaId has been
 * called.
 */
package com.melredor.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.deviceUtils.MiitHelper;
import com.melredor.sdk.log.MLLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PhoneIUtils {

    private static final String TAG=PhoneIUtils.class.getSimpleName();

    /**
     * Picks the method by API level: below M it reads one id with no slot, M up to O reads system
     * properties by reflection, and O and above uses getImei(slot).
     */
    public static String getIMEI(Context context,int slotId){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getImeiOrMeid(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getImeiAndroidM(context,slotId);
        } else {
            return getIMEIAndroidO(context,slotId);
        }
    }
    @TargetApi(Build.VERSION_CODES.O)
    public static String getIMEIAndroidO(Context context,int slotId) {
        String id=null ;
        try {
            TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // If there is no IMEI for the slot, the MEID is used instead. Any exception, including
            // a missing permission, returns null.
            id = telephonyManager.getImei(slotId);
            if (TextUtils.isEmpty(id)){

                    Log.e(TAG,"Meid："+telephonyManager.getMeid() );

                id= telephonyManager.getMeid();
            }
        }catch (Exception e){
            return null;
        }
        return id;
    }


    public static String getIPAddress() {
        try {
            // Walks interfaces and addresses in the order the system lists them, and the first
            // non-loopback IPv4 address wins. Errors and a device with no such address both give
            // "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet4Address) {
                            return addr.getHostAddress().toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }



    @TargetApi(Build.VERSION_CODES.M)
    public static String getImeiAndroidM(Context context, int slotId) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // ril.gsm.imei may hold one value or a comma-separated value per slot. For example,
            // "111,222" with slotId 1 gives "222", while a single value is returned for every
            // slot.
            String gsmImei = (String) method.invoke(null, "ril.gsm.imei", "");
            method.invoke(null, "ril.cdma.meid", "");

            if (!TextUtils.isEmpty(gsmImei)) {
                String[] ss = gsmImei.split(",");
                if (ss != null && ss.length > 0) {
                    if (ss.length > 1) {
                        imei = ss[slotId];
                    } else {
                        imei = ss[0];
                    }
                } else {
                    // If the property is empty, this falls back to the platform's per-slot device
                    // id.
                    imei = telephonyManager.getDeviceId(slotId);
                }
            } else {
                imei = telephonyManager.getDeviceId(slotId);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reflection failures are logged and leave imei as "".
        return imei;
    }




    public static String getImeiOrMeid(Context context) {
        TelephonyManager phone= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return  (phone!=null?phone.getDeviceId():null);
    }


    /**
     * Builds "35" and then one digit per Build field, the field's length mod 10. A BOARD of
     * "msm8998" has 7 characters, so it adds 7. The last 12 characters of the advertising id are
     * then appended, giving 27 characters in all.
     */
    public static String getDefaultId(){
        StringBuilder sb=new StringBuilder();
        sb.append("35");
        sb.append(Build.BOARD.length()%10);
        sb.append(Build.BRAND.length()%10);
        sb.append(Build.CPU_ABI.length()%10);
        sb.append(Build.DEVICE.length()%10);
        sb.append(Build.DISPLAY.length()%10);
        sb.append(Build.HOST.length()%10);
        sb.append(Build.ID.length()%10);
        sb.append(Build.MANUFACTURER.length()%10);
        sb.append(Build.MODEL.length()%10);
        sb.append(Build.PRODUCT.length()%10);
        sb.append(Build.TAGS.length()%10);
        sb.append(Build.TYPE.length()%10);
        sb.append(Build.USER.length()%10);

        // A random uppercase UUID is used when there is no advertising id. An id shorter than 12
        // characters makes substring throw, which the catch below turns into this same fallback.
        String bkid= UUID.randomUUID().toString().toUpperCase();

        try {
            String advId = MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext());
            if (null != advId && advId.length() != 0) {
                sb.append(advId.substring(advId.length() - 12, advId.length()));
            }else return bkid;
        }catch (Exception e){
            return bkid;
        }
       String defaultId=sb.toString();
        Log.d(TAG,defaultId);
        return defaultId;
    }




//-----------------------------------OAID------------------------------------------------------------

    // 获得OAID
    private static MiitHelper miitHelper = new MiitHelper(new IGetter() {
        @Override
        public void onOAIDGetComplete(String s) {
            // Runs when MiitHelper reports completion and overwrites any value set through
            // setMsaId.
            msaid = s;

        }

        @Override
        public void onOAIDGetError(Exception e) {

            MLLog.e("message2:" + e.getMessage());
        }
    });
    static String msaid;


    public static void initMsaId(Context context) {
        if (miitHelper != null) {
            // Starts the lookup. msaid is filled later through the callback, so reading it right
            // after this call can still give null.
            miitHelper.getDeviceIds(context);

            if (!miitHelper.getIsSupportOAID()) {
                MLLog.e("message2:" + "不支持的设备");
            }

        }

    }

    public static String getMsaId() {
        return msaid;

    }

    public static void  setMsaId(String id) {
         msaid=id;
    }




}
