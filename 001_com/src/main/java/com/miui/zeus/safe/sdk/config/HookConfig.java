/*
 * Each public check joins up to three probes with short-circuit ||: loading a known class, looking
 * up a known package, and scanning /proc/self/maps for a name fragment. A check returns true at
 * the first probe that finds something, and the probes swallow their own errors as not found.
 * Nothing is cached, so every call repeats the probes, and the maps scan, which reads a file, runs
 * last.
 */
package com.miui.zeus.safe.sdk.config;

import com.miui.zeus.safe.sdk.ContextProvider;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Looks for hooking and automation tools: their classes in this process, their apps installed,
 * or their libraries mapped into this process (/proc/self/maps).
 */
public class HookConfig {

    public boolean isHaveXposed() {
        return hasClass("de.robv.android.xposed.XposedBridge")
                || isInstalled("de.robv.android.xposed.installer") || isMapped("XposedBridge");
    }

    public boolean isHaveFrida() {
        return isMapped("frida");
    }

    public boolean isHaveSubstrate() {
        return hasClass("com.saurik.substrate.MS") || isInstalled("com.saurik.substrate")
                || isMapped("substrate");
    }

    public boolean isHaveAppium() {
        return isInstalled("io.appium.settings") || isInstalled("io.appium.uiautomator2.server");
    }

    /**
     * Catches Throwable, not just ClassNotFoundException, because Class.forName also initializes
     * the class and can throw linkage or initializer errors.
     */
    private boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            ContextProvider.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A plain case-sensitive substring test on each mapping line that stops at the first hit; e.g.
     * "frida" matches any mapped path containing it.
     */
    private boolean isMapped(String libraryPart) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(libraryPart)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no maps file: nothing found
        }
        return false;
    }
}
