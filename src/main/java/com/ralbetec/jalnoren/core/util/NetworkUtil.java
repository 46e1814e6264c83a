/*
 * Each query asks ConnectivityManager for the active network. isConnected and isWifi answer for
 * the caller's context, while getNetworkType uses the application context and maps the network to
 * the server's codes.
 */
package com.ralbetec.jalnoren.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralbetec.jalnoren.core.BaseApplication;

/**
 * The device's network state. Network types are the codes the server's ad settings use:
 * "0" none, "1" WiFi, "2" 2G, "3" 3G, "4" 4G and newer.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(BaseApplication.getContext());
        // No active network, or one that is not connected, counts as none.
        if (info == null || !info.isConnected()) {
            return "0";
        }
        // Any connected network that is not mobile data, such as WiFi or Ethernet, reports "1".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "1";
        }
        // Mobile subtypes are grouped by generation: the 2G ones give "2" and the 3G ones give
        // "3".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3";
            // Every other subtype, LTE and newer as well as unknown ones, reports "4".
            default:
                return "4";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
