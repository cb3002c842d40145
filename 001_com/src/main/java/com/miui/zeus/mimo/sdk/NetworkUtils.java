/*
 * Reports the device's connectivity: its first non-loopback IPv4 address, whether a network is up,
 * whether that network counts as Wi-Fi, a coarse state name and an MCC/MNC prefix. getNetType
 * packs the active connection into one int (NET_TYPE_NONE, NET_TYPE_WIFI or a TelephonyManager
 * network type code). netTypeToState then folds that int into a NetState bucket, which isWifi and
 * getNetStateName read. Several public methods are plain aliases. Each query catches exceptions,
 * logs them through Logger and falls back to null, false or NET_TYPE_NONE, and nothing is kept
 * between calls.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public final class NetworkUtils {
    private static String TAG = "NetworkUtils";

    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 20000;
    public static final int MAX_RETRY_COUNT = 5;
    /**
     * -1 lies outside the non-negative TelephonyManager network type codes, so getNetType can
     * return Wi-Fi, no network or a radio type in one int without collision.
     */
    public static final int NET_TYPE_WIFI = -1;
    public static final int NET_TYPE_NONE = 0;

    private NetworkUtils() {
    }

    /**
     * Returns the first address, in interface and address enumeration order, that is not loopback
     * and whose text form is an IPv4 literal, so IPv6 addresses are skipped; null when none
     * qualifies or enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(addr.getHostAddress())) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Get local IP exception", e);
        }

        return null;
    }

    public static String getIpAddress() {
        return getLocalIpAddress();
    }

    public static boolean isWifi(Context context) {
        // True only when getNetType returned NET_TYPE_WIFI, which on API 16+ means any unmetered
        // active network, not only a Wi-Fi radio.
        NetState netState = getNetState(context);
        return NetState.WIFI.equals(netState);
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /**
     * True when the active network is connected or connecting; false without one, or when the
     * lookup fails (e.g. without ACCESS_NETWORK_STATE).
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            Logger.error(TAG, "check network exception", e);
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static String getNetStateName(Context context) {
        NetState netState = getNetState(context);
        return netState.name();
    }

    public static String getConnectionType(Context context) {
        return getNetStateName(context);
    }

    public static String getMccMnc(Context context) {
        try {
            TelephonyManager tm =
                    (TelephonyManager)
                            context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            // An IMSI starts with a three-digit MCC followed by the MNC, so five characters give
            // the MCC and two MNC digits, e.g. "460001234567890" gives "46000"; a null, empty or
            // shorter ID, or a failed read, yields null.
            if (!TextUtils.isEmpty(imsi) && imsi.length() >= 5) {
                return imsi.substring(0, 5);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Get MCC/MNC exception", e);
        }
        return null;
    }

    private static NetState getNetState(Context context) {
        // For example, a metered HSPA link makes getNetType return NETWORK_TYPE_HSPA, which
        // netTypeToState turns into MN3G.
        int netType = getNetType(context);
        return netTypeToState(netType);
    }


    /**
     * Returns NET_TYPE_NONE when not connected, NET_TYPE_WIFI for Wi-Fi (or an unmetered
     * network on API 16+), otherwise TelephonyManager.getNetworkType.
     */
    public static int getNetType(Context context) {
        try {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                return NET_TYPE_NONE;
            }

            // On API 16+ an unmetered network counts as Wi-Fi
            boolean isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
            boolean allow = false;
            // isActiveNetworkMetered exists only from API 16, so older devices set allow only for
            // TYPE_WIFI; on newer ones a metered Wi-Fi hotspot does not set it, while unmetered
            // Ethernet does.
            if (isJellyBeanOrLater) {
                if (!connectivity.isActiveNetworkMetered()) {
                    allow = true;
                }
            } else {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    allow = true;
                }
            }
            if (allow) {
                return NetworkUtils.NET_TYPE_WIFI;
            } else {
                // Every connected network not counted as Wi-Fi lands here, so the value is the
                // telephony radio's current type, not a property of the active network.
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getNetworkType();
            }
        } catch (Exception e) {
            Logger.error(TAG, "get net type exception", e);
            return NET_TYPE_NONE;
        }
    }

    public static int getNetworkType(Context context) {
        return getNetType(context);
    }

    private static NetState netTypeToState(int netTypeInt) {
        // NET_TYPE_NONE (0) equals NETWORK_TYPE_UNKNOWN and takes this first branch; any code not
        // listed below reaches the final else and also maps to NONE.
        if (netTypeInt == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return NetState.NONE;
        } else if (netTypeInt == TelephonyManager.NETWORK_TYPE_EDGE
                || netTypeInt == TelephonyManager.NETWORK_TYPE_CDMA
                || netTypeInt == TelephonyManager.NETWORK_TYPE_1xRTT
                || netTypeInt == TelephonyManager.NETWORK_TYPE_GPRS
                || netTypeInt == TelephonyManager.NETWORK_TYPE_IDEN) {
            return NetState.MN2G;
        } else if (netTypeInt == TelephonyManager.NETWORK_TYPE_UMTS
                || netTypeInt == TelephonyManager.NETWORK_TYPE_HSDPA
                || netTypeInt == TelephonyManager.NETWORK_TYPE_HSPA
                || netTypeInt == TelephonyManager.NETWORK_TYPE_EVDO_0
                || netTypeInt == TelephonyManager.NETWORK_TYPE_EVDO_A
                || netTypeInt == TelephonyManager.NETWORK_TYPE_EHRPD
                || netTypeInt == TelephonyManager.NETWORK_TYPE_EVDO_B
                || netTypeInt == TelephonyManager.NETWORK_TYPE_HSPAP
                || netTypeInt == TelephonyManager.NETWORK_TYPE_HSUPA) {
            return NetState.MN3G;
        } else if (netTypeInt == TelephonyManager.NETWORK_TYPE_LTE) {
            return NetState.MN4G;
        } else if (netTypeInt == NetworkUtils.NET_TYPE_WIFI) {
            return NetState.WIFI;
        } else {
            return NetState.NONE;
        }
    }
}
