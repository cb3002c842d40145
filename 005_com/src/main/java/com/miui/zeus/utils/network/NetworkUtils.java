/*
 * Turns the device's active connection into a NetState value and answers simple questions from it:
 * whether it is Wi-Fi, its name, and whether a given banner type may load on it. getNetState uses
 * ConnectivityManager to tell no connection, Wi-Fi and mobile apart, and for mobile it asks
 * TelephonyManager for the radio type, which mapNetworkType groups into 2G, 3G or 4G. The class
 * also reads the first IPv4 address and the MCC/MNC prefix of the subscriber ID. Each lookup
 * catches and logs its own exceptions and falls back to null or NONE, and no state is kept between
 * calls.
 */
package com.miui.zeus.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public final class NetworkUtils {
    private static String TAG = "NetworkUtils";

    public static final int CONNECT_TIMEOUT = 5 * 1000;
    public static final int READ_TIMEOUT = 20 * 1000;
    public static final int MAX_RETRY_COUNT = 5;

    private NetworkUtils() {
    }

    /**
     * Walks every network interface and each of its addresses in the order the platform lists
     * them. It returns the first non-loopback address whose text form is IPv4, so IPv6 addresses
     * are skipped. It returns null when no such address exists or when the enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // 这里判断is ipv4
                        String ip = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Get local IP exception", e);
        }
        return null;
    }

    public static boolean isWifi(Context context) {
        NetState netState = getNetState(context);
        return NetState.WIFI.equals(netState);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetState netState = getNetState(context);
        return true;
    }

    /**
     * NONE is rejected at once. Wi-Fi and each mobile generation defer to the matching AdNetType
     * check for bannerType, and any other state is rejected.
     */
    public static boolean isNetTypeAllowed(Context context, int bannerType) {
        NetState netState = getNetState(context);
        if (netState == NetState.NONE) {
            return false;
        }
        if (netState == NetState.WIFI) {
            return AdNetType.isWifiAllowed(bannerType);
        }
        if (netState == NetState.MN2G) {
            return AdNetType.is2gAllowed(bannerType);
        }
        if (netState == NetState.MN3G) {
            return AdNetType.is3gAllowed(bannerType);
        }
        if (netState == NetState.MN4G) {
            return AdNetType.is4gAllowed(bannerType);
        }
        return false;
    }

    public static String getNetStateName(Context context) {
        return getNetState(context).name();
    }

    public static String getMccMnc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mccMnc = tm.getSubscriberId();
            // Keeps the first five characters of the subscriber ID; for example, a 15-character ID
            // gives its first 5. An empty or shorter ID yields null, as does any exception from
            // the telephony call.
            return TextUtils.isEmpty(mccMnc) || mccMnc.length() < 5 ? null : mccMnc.substring(0, 5);
        } catch (Exception e) {
            Logger.e(TAG, "Get MCC/MNC exception", e);
        }
        return null;
    }

    private static NetState getNetState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                return NetState.NONE;
            }
            // From API 16 the test is on metering rather than transport, so any unmetered active
            // network counts as WIFI; older versions require TYPE_WIFI. A connected network that
            // fails this test is classified by the telephony radio type even if it is not
            // cellular.
            if (Build.VERSION.SDK_INT >= 16) {
                if (!cm.isActiveNetworkMetered()) {
                    return NetState.WIFI;
                }
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetState.WIFI;
                }
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return mapNetworkType(telephonyManager.getNetworkType());
        } catch (Exception e) {
            Logger.e(TAG, "get net state exception", e);
        }
        return NetState.NONE;
    }

    /**
     * Only LTE maps to MN4G. Any radio type not listed here, including an unknown one, falls to
     * NONE, which isNetTypeAllowed then rejects.
     */
    private static NetState mapNetworkType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.MN2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetState.MN3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.MN4G;
            default:
                return NetState.NONE;
        }
    }
}
