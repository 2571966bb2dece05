/*
 * Reads the phone number, device id and carrier of the SIM through the system TelephonyManager,
 * which it gets from the application singleton on every call. These methods do no permission
 * checks of their own and pass on whatever values the service returns.
 */
package com.velribex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.privovel.app.PrivovelApp;

public class DeviceUtils {
    public static String getNativePhoneNumber() {
        String nativePhoneNumber = getTelephonyManager().getLine1Number();
        if (!StringUtils.isEmpty(nativePhoneNumber)) {
            // replace removes every "+86" in the string, not only a leading one. A null or empty
            // number is returned unchanged.
            nativePhoneNumber = nativePhoneNumber.replace("+86", "");
        }
        return nativePhoneNumber;
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) PrivovelApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId() {
        // Because the id is joined by string concatenation, a null device id becomes "D-null".
        return "D-" + getTelephonyManager().getDeviceId();
    }

    //获取运营商信息
    public static String getProvidersName() {
        // Returns null when the subscriber id is null or matches none of the prefixes. Both 46000
        // and 46002 give the same name.
        String ProvidersName = null;
        String IMSI = getTelephonyManager().getSubscriberId();
        // Prints the raw subscriber id to standard output on every call.
        System.out.println(IMSI);
        if (IMSI == null) {
            return ProvidersName;
        }
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            ProvidersName = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            ProvidersName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            ProvidersName = "中国电信";
        }
        return ProvidersName;
    }
}
