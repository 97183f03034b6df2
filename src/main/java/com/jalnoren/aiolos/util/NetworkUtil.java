/*
 * Reports connectivity in three ways: isNetworkAvailable gives a yes/no answer from the active
 * NetworkInfo, getNetworkType names the connection, and getNetworkTypeCode maps that name to a
 * one-digit code. getNetworkType first asks PermissionUtil for ACCESS_NETWORK_STATE. It then tells
 * WiFi apart from other transports through ConnectivityManager. For cellular or unresolved cases
 * it falls through to TelephonyManager to pick a radio generation. Any exception along the way
 * yields "未知" instead of propagating.
 */
package com.jalnoren.aiolos.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * 需要权限
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context cannot reach any system service, so it reads as offline.
        if (context == null) {
            return false;
        }
        // A missing ConnectivityManager or no active network both fall through to false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取网络类型code
     * 0 未知
     * 1 WIFI
     * 2 2G
     * 3 3G
     * 4 4G
     * 5 5G
     *
     * 需要权限
     * android.permission.ACCESS_NETWORK_STATE
     * android.permission.READ_PHONE_STATE
     */
    public static String getNetworkTypeCode(Context context) {
        // getNetworkType never returns null, because every path including the catch returns a
        // string, so the switch is always safe to run. Only the five generation or WiFi names
        // match a case; "未知" and "其他" both fall to "0". For example, a WiFi link gives "WiFi",
        // which maps to "1".
        String networkClass = getNetworkType(context);
        switch (networkClass) {
            case "5G":
                return "5";
            case "4G":
                return "4";
            case "3G":
                return "3";
            case "2G":
                return "2";
            case "WiFi":
                return "1";
            default:
                return "0";
        }
    }

    /**
     * 需要权限
     * android.permission.ACCESS_NETWORK_STATE
     * android.permission.READ_PHONE_STATE
     */
    public static String getNetworkType(Context context) {
        try {
            // Without ACCESS_NETWORK_STATE the type is reported as unknown before any service is
            // queried. PermissionUtil answers true when it cannot check, so the queries below
            // still run in that case.
            boolean hasPermission = PermissionUtil.checkHasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
            if (!hasPermission) {
                return "未知";
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // getActiveNetwork and NetworkCapabilities exist from API 23; older releases take
                // the NetworkInfo path below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 6.0以上方式判断
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork == null) {
                        return "未知";
                    }
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (networkCapabilities != null) {
                        // WiFi is tested first, so a network that has both WiFi and cellular
                        // transports reports "WiFi". A cellular transport returns nothing here and
                        // drops to the TelephonyManager lookup.
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return "WiFi";
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            // 流量
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            // 有线网络、虚拟私人网络: no radio generation applies
                            return "其他";
                        } else {
                            // Any transport not named above, such as Bluetooth, counts as unknown.
                            return "未知";
                        }
                    }
                } else {
                    // 6.0以下方式判断
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    // A missing or disconnected active network is unknown. A connected network
                    // that is not WiFi falls through to the radio check.
                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                        return "未知";
                    }
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // WiFi is looked up by type rather than taken from the active network, so a
                    // WiFi network that is still connecting also reports "WiFi".
                    if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                        return "WiFi";
                    }
                }
            }
            // Reached for a cellular connection or one without capabilities, and below 6.0 for every
            // non-WiFi one. The generation comes from the radio type, not from the active network.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "未知";
            }
            // The generation is read from the current data radio type. Any constant not listed,
            // including the unknown type, becomes "其他", which getNetworkTypeCode maps to "0". For
            // example, NETWORK_TYPE_LTE gives "4G" and code "4". If this call throws, for instance
            // without phone-state permission, the catch below returns "未知".
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
                case TelephonyManager.NETWORK_TYPE_EDGE: // 电信2g
                case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信2g
                case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 ： 8
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS: // 3
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3g
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g
                case TelephonyManager.NETWORK_TYPE_HSDPA: // 联通3g
                case TelephonyManager.NETWORK_TYPE_HSUPA: // 联通3g
                case TelephonyManager.NETWORK_TYPE_HSPA: // 联通3g
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : 12
                case TelephonyManager.NETWORK_TYPE_EHRPD:  // api<11 : 14
                case TelephonyManager.NETWORK_TYPE_HSPAP:  // api<13 : 15
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE: //  lte 联通4g  api<11: 13
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR: // api<29 : 20
                    return "5G";
                default:
                    return "其他";
            }
        } catch (Exception e) {
            // Any exception, whether from a service lookup or the telephony call, is reported as
            // unknown rather than thrown to the caller.
            return "未知";
        }
    }
}
