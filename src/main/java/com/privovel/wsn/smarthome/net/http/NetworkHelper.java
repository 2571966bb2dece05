/*
 * Reports the device's network state through one shared instance. getNetworkInfo builds a
 * multi-line text dump of the active connection, plus the first non-loopback local address.
 * NetworkConnectStatus reduces the mobile and Wi-Fi states to a code of 0, 1 or 2, and isOffline
 * turns that code into a boolean. The only state kept is the cached instance, so the calls can be
 * made in any order once a Context is available.
 */
package com.privovel.wsn.smarthome.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络连接管理
 */
public class NetworkHelper {

    /**
     * Stays null until the first getInstance call.
     */
    private static NetworkHelper INSTANCE = null;
    public static final String SYSTEM_PROPERTY = NetworkHelper.class.getName();
    private static final String TAG = "NetStatusHelper";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NetworkHelper getInstance() {
            if (INSTANCE == null) {
                System.getProperty(SYSTEM_PROPERTY);
                try {
                    INSTANCE = new NetworkHelper();
                }catch (Exception e) {
                    INSTANCE = new NetworkHelper();
                }
            }
        return INSTANCE;
    }

    /**
     * Walks every network interface and each of its addresses, and returns the text of the first
     * one that is not a loopback address, which may be IPv4 or IPv6 depending on enumeration
     * order. Returns null when none is found or the lookup throws.
     */
    private static String GetHostIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = ipAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() ) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取IP和NetworkInfo信息
     */
    public String getNetworkInfo(Context context) {
        String info = null;
        // A null context and a missing active network both give the same text "NetworkInfo:null".
        if (context == null)
            info = "NetworkInfo:null";
        else {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null)
                info = "NetworkInfo:null";
            else {
                StringBuilder builder = new StringBuilder();
                builder.append("NetworkInfo:").append("\n");
                // GetHostIp may return null, which StringBuilder appends as "HostIp:null".
                builder.append("HostIp:").append(GetHostIp()).append("\n");
                builder.append("ExtraInfo:").append(networkInfo.getExtraInfo()).append("\n");
                builder.append("Reason:").append(networkInfo.getReason()).append("\n");
                builder.append("Subtype:").append(networkInfo.getSubtype()).append("\n");
                builder.append("SubtypeName:").append(networkInfo.getSubtypeName()).append("\n");
                builder.append("Type:").append(networkInfo.getType()).append("\n");
                builder.append("TypeName:").append(networkInfo.getTypeName()).append("\n");
                Log.d(TAG, builder.toString());
                info = builder.toString();
            }
        }
        return info;
    }
    //0:网络不通    1：GPRS可用   2 ：Wifi可用
    public int  NetworkConnectStatus(Context context)
    {
        // Starts at 0, so a null context, a lookup failure and no connected network all report 0.
        int col = 0;
        if(context ==null)
            return col;
        else
        {
            /* 判断是否有网络 */
            NetworkInfo mobNetInfo;
            NetworkInfo wifiNetInfo;
            try
            {
                ConnectivityManager connectMgr = (ConnectivityManager)context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                //获得网络连接服务
                mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return col;
            }

            // Mobile is checked first, so when both mobile and Wi-Fi report connected the result
            // is 1, not 2.
            if (mobNetInfo != null && mobNetInfo.isConnected())
            {
                col = 1;
            }
            else if (wifiNetInfo != null && wifiNetInfo.isConnected())
            {
                col = 2;
            }
        }
        return col;
    }

    /**
     * True only for status 0; both 1 and 2 count as online.
     */
    public boolean isOffline(Context context){
        int status = NetworkConnectStatus(context);
        if(status == 0)
            return true;
        return false;
    }
}
