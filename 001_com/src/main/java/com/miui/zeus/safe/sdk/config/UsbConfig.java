/*
 * Reads the sticky USB state broadcast and reduces it to a connected flag plus one function code,
 * wrapped in UsbInfo. Any throw, including the one a null intent causes, yields whatever was set
 * so far, starting from not connected and -1.
 */
package com.miui.zeus.safe.sdk.config;

import android.content.Intent;
import android.content.IntentFilter;

import com.miui.zeus.safe.sdk.ContextProvider;

public class UsbConfig {

    /**
     * 获取USB信息
     */
    public UsbInfo getUsbInfo() {
        boolean isConnected = false;
        int usbFunction = -1;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_STATE");
            Intent usbIntent = ContextProvider.getContext().registerReceiver(null, filter);
            isConnected = usbIntent.getBooleanExtra("connected", false);
            // Flags are checked in the order mtp, ptp, adb, so the first true one wins; with both
            // mtp and adb set the code is 1.
            if (usbIntent.getBooleanExtra("mtp", false)) {
                usbFunction = 1;
            } else if (usbIntent.getBooleanExtra("ptp", false)) {
                usbFunction = 2;
            } else if (usbIntent.getBooleanExtra("adb", false)) {
                usbFunction = 3;
            } else {
                usbFunction = -1;
            }
        } catch (Throwable e) {
            // If the throw comes after the connected flag was read, that flag is kept while the
            // function code stays -1.
            return new UsbInfo(isConnected, usbFunction);
        }

        return new UsbInfo(isConnected, usbFunction);
    }

    /**
     * USB信息
     */
    public static class UsbInfo {

        private boolean isConnected;
        private int     usbFunction;

        public UsbInfo(boolean isConnected, int usbFunction) {
            this.isConnected = isConnected;
            this.usbFunction = usbFunction;
        }

        /**
         * USB是否已连接
         */
        public boolean isConnected() {
            return isConnected;
        }

        /**
         * USB功能
         * @return  1 MTP    2 PTP    3 ADB    -1 无
         */
        public int getUsbFunction() {
            return usbFunction;
        }
    }
}
