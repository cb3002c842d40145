/*
 * Reads the last sticky battery broadcast once per call and packs the level, the charging status
 * and the plug type into a BatteryInfo value. Each of the three values starts at an unknown
 * sentinel and keeps it when no broadcast is returned.
 */
package com.miui.zeus.safe.sdk.config;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.miui.zeus.safe.sdk.ContextProvider;

public class BatteryConfig {

    /**
     * 获取电池状态
     */
    public BatteryInfo getBatteryInfo() {
        int batteryLevel = -1;
        int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
        int batteryPlugged = -1;

        // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the current sticky
        // intent, so no receiver is left registered.
        Intent batteryIntent = ContextProvider.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int intBatteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1); // 电池电量
            int intBatteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1); // 电池最大电量
            // Falls back to -1, not BATTERY_STATUS_UNKNOWN, when the intent has no status extra.
            batteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1); // 获取电池的充电状态
            // A missing level, or a missing or zero scale, gives -1, which also keeps the division
            // below from dividing by zero.
            if (intBatteryLevel < 0 || intBatteryScale <= 0) {
                batteryLevel = -1;
            } else {
                // Scales to a percentage with integer division, e.g. level 150 of scale 200 gives
                // 75.
                batteryLevel = intBatteryLevel * 100 / intBatteryScale;
            }
            // Stays -1 when the intent has no plug extra.
            batteryPlugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1); // 充电的类型
        }

        return new BatteryInfo(batteryLevel, batteryStatus, batteryPlugged);
    }

    /**
     * 电池状态信息
     */
    public static class BatteryInfo {

        private int batteryLevel;
        private int batteryStatus;
        private int batteryPlugged;

        public BatteryInfo(int batteryLevel, int batteryStatus, int batteryPlugged) {
            this.batteryLevel = batteryLevel;
            this.batteryStatus = batteryStatus;
            this.batteryPlugged = batteryPlugged;
        }

        /**
         * 获取当前电量
         */
        public int getBatteryLevel() {
            return batteryLevel;
        }

        /**
         * 获取电池充电状态
         * @return BatteryManager.BATTERY_STATUS_CHARGING     BatteryManager.BATTERY_STATUS_FULL
         *         BatteryManager.BATTERY_STATUS_DISCHARGING  BatteryManager.BATTERY_STATUS_NOT_CHARGING
         *         BatteryManager.BATTERY_STATUS_UNKNOWN
         */
        public int getBatteryStatus() {
            return batteryStatus;
        }

        /**
         * 获取充电方式
         * @return BatteryManager.BATTERY_PLUGGED_AC     BatteryManager.BATTERY_PLUGGED_USB
         *         BatteryManager.BATTERY_PLUGGED_WIRELESS
         */
        public int getBatteryPlugged() {
            return batteryPlugged;
        }
    }
}
