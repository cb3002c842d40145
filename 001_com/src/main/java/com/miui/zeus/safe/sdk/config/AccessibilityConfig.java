/*
 * Reports whether the system accessibility manager is enabled, using the shared context from
 * ContextProvider; a missing manager counts as disabled.
 */
package com.miui.zeus.safe.sdk.config;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.miui.zeus.safe.sdk.ContextProvider;

public class AccessibilityConfig {

    /**
     * 获取辅助功能状态
     */
    public boolean isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) ContextProvider.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A null service falls back to false instead of throwing.
        if (accessibilityManager == null) {
            return false;
        }
        return accessibilityManager.isEnabled();
    }
}
