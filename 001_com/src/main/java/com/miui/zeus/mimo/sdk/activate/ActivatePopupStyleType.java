/*
 * Maps a style string to one of two popup variants and builds an AdPopupView for it. typeOf does
 * the lookup, and create returns a new instance on every call.
 */
package com.miui.zeus.mimo.sdk.activate;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.ActivatePopupImplA;
import com.miui.zeus.mimo.sdk.AdPopupView;
import com.miui.zeus.mimo.sdk.InstallPromptController;

public enum ActivatePopupStyleType {
    POPUP_A("a") {
        @Override
        public AdPopupView create() {
            return new ActivatePopupImplA();
        }
    },
    POPUP_B("b") {
        @Override
        public AdPopupView create() {
            return new InstallPromptController();
        }
    };

    private String mStyle;

    ActivatePopupStyleType(String style) {
        mStyle = style;
    }

    /**
     * Matching uses TextUtils.equals, so a null style or an unlisted one such as "c" falls back to
     * POPUP_B and never returns null.
     */
    public static ActivatePopupStyleType typeOf(String style) {
        ActivatePopupStyleType[] values = ActivatePopupStyleType.values();
        for (ActivatePopupStyleType type : values) {
            if (TextUtils.equals(style, type.getStyle())) {
                return type;
            }
        }
        return POPUP_B;
    }

    public String getStyle() {
        return mStyle;
    }

    public abstract AdPopupView create();
}
