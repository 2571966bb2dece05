/*
 * Builds a text report on the device's active network connection for logging and display.
 * getNetworkInfo asks the platform ConnectivityManager for the active network, prepends a local
 * address found by walking every network interface in GetHostIp, writes the report to the debug
 * log and returns it.
 */
package com.privovel.wsn.smarthome.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.privovel.app.PrivovelApp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetStatusHelper {
    private static final String TAG = "NetStatusHelper";

    /**
     * The result is either the literal text "null", when there is no active network, or a block of
     * labelled lines, each starting with a newline-separated "-----" prefix.
     */
    public static String getNetworkInfo() {
        ConnectivityManager connMgr = (ConnectivityManager) PrivovelApp.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        // If GetHostIp finds nothing, string concatenation writes the text "null" here instead of
        // failing.
        sb.append("\n-----HostIp:" + GetHostIp() + "\n");
        sb.append("-----ExtraInfo:" + info.getExtraInfo() + "\n");
        sb.append("-----Reason:" + info.getReason() + "\n");
        sb.append("-----Subtype:" + info.getSubtype() + "\n");
        sb.append("-----SubtypeName:" + info.getSubtypeName() + "\n");
        sb.append("-----Type:" + info.getType() + "\n");
        sb.append("-----TypeName:" + info.getTypeName() + "\n");

        Log.d(TAG, sb.toString());
        return sb.toString();
    }

    // Returns the first non-loopback address of any interface, or null if none is found.
    private static String GetHostIp() {
        // Any exception while enumerating interfaces is swallowed, so the caller only ever sees an
        // address or null.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIp = intf.getInetAddresses(); enumIp
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIp.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        } catch (Exception e) {
        }
        return null;
    }
}
