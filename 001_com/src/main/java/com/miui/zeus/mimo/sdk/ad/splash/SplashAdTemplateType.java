/*
 * Picks which splash template layout shows an ad by matching the ad's template type string against
 * the lists that each of the five constants supplies. Each constant accepts its base type and the
 * same type with a "_3x2" suffix, inflates its own template view into a container, and says
 * whether that template needs blur. The three static lookups all scan the constants in declaration
 * order. typeOf falls back to TEMPLATE_A_1 for a null ad, an empty type or an unknown type.
 * isNewStyle returns true only for a real match, so callers can tell a match apart from that
 * fallback.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.splash.view.SplashTemplateA1View;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashTemplateA2View;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashTemplateA3View;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashTemplateB1View;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashTemplateB2View;
import com.miui.zeus.mimo.sdk.AdTemplateViews;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constant overrides getSupportTemplateTypes and newTemplateView; only A3, B1 and B2 override
 * isNeedBlur, so A1 and A2 keep the default false.
 */
public enum SplashAdTemplateType {
    TEMPLATE_A_1 {
        @Override
        public List<String> getSupportTemplateTypes() {
            // A new list is built on every call, and the static lookups call this once per
            // constant per lookup. For A1 the list is ["screenPictureA1", "screenPictureA1_3x2"].
            List<String> supports = new ArrayList<>();
            String[] templateTypes = new String[]{"screenPictureA1"};
            for (String itemTemplateType : templateTypes) {
                supports.add(itemTemplateType);
                supports.add(itemTemplateType + "_3x2");
            }
            return supports;
        }

        @Override
        public AdTemplateViews newTemplateView(ViewGroup container) {
            // A new view is inflated on each call; the container is passed through to the
            // template's inflate(ViewGroup).
            return SplashTemplateA1View.inflate(container);
        }
    },
    TEMPLATE_A_2 {
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> supports = new ArrayList<>();
            String[] templateTypes = new String[]{"screenPictureA2"};
            for (String itemTemplateType : templateTypes) {
                supports.add(itemTemplateType);
                supports.add(itemTemplateType + "_3x2");
            }
            return supports;
        }

        @Override
        public AdTemplateViews newTemplateView(ViewGroup container) {
            return SplashTemplateA2View.inflate(container);
        }
    },
    TEMPLATE_A_3 {
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> supports = new ArrayList<>();
            String[] templateTypes = new String[]{"screenPictureA3"};
            for (String itemTemplateType : templateTypes) {
                supports.add(itemTemplateType);
                supports.add(itemTemplateType + "_3x2");
            }
            return supports;
        }

        @Override
        public AdTemplateViews newTemplateView(ViewGroup container) {
            return SplashTemplateA3View.inflate(container);
        }

        // A3, B1 and B2 are the templates that report true here.
        @Override
        public boolean isNeedBlur() {
            return true;
        }
    },
    TEMPLATE_B_1 {
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> supports = new ArrayList<>();
            String[] templateTypes = new String[]{"screenPictureB1"};
            for (String itemTemplateType : templateTypes) {
                supports.add(itemTemplateType);
                supports.add(itemTemplateType + "_3x2");
            }
            return supports;
        }

        @Override
        public AdTemplateViews newTemplateView(ViewGroup container) {
            return SplashTemplateB1View.inflate(container);
        }

        @Override
        public boolean isNeedBlur() {
            return true;
        }
    },
    TEMPLATE_B_2 {
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> supports = new ArrayList<>();
            String[] templateTypes = new String[]{"screenPictureB2"};
            for (String itemTemplateType : templateTypes) {
                supports.add(itemTemplateType);
                supports.add(itemTemplateType + "_3x2");
            }
            return supports;
        }

        @Override
        public AdTemplateViews newTemplateView(ViewGroup container) {
            return SplashTemplateB2View.inflate(container);
        }

        @Override
        public boolean isNeedBlur() {
            return true;
        }
    };

    /**
     * Resolves the template for an ad and never returns null. For example, "screenPictureA2_3x2"
     * matches the second entry of TEMPLATE_A_2's list, and "foo" matches nothing and falls back to
     * TEMPLATE_A_1.
     */
    public static SplashAdTemplateType typeOf(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return TEMPLATE_A_1;
        }
        String nativeType = adInfo.getTemplateType();
        // TextUtils.isEmpty is true for both null and "", so a missing type also yields the
        // default.
        if (TextUtils.isEmpty(nativeType)) {
            return TEMPLATE_A_1;
        }

        // The first constant whose list contains the type wins, so declaration order decides if
        // two lists ever share a string.
        SplashAdTemplateType[] templateTypes = SplashAdTemplateType.values();
        for (SplashAdTemplateType itemTemplateType : templateTypes) {
            List<String> supportTemplateTypes = itemTemplateType.getSupportTemplateTypes();
            for (String itemNativeType : supportTemplateTypes) {
                if (TextUtils.equals(itemNativeType, nativeType)) {
                    return itemTemplateType;
                }
            }
        }
        return TEMPLATE_A_1;
    }

    /**
     * Runs the same scan as typeOf but reports whether it matched, instead of defaulting to
     * TEMPLATE_A_1.
     */
    public static boolean isNewStyle(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return false;
        }
        String nativeType = adInfo.getTemplateType();
        if (TextUtils.isEmpty(nativeType)) {
            return false;
        }

        SplashAdTemplateType[] templateTypes = SplashAdTemplateType.values();
        boolean isUseNewStyle = false;
        for (SplashAdTemplateType itemTemplateType : templateTypes) {
            List<String> supportTemplateTypes = itemTemplateType.getSupportTemplateTypes();
            for (String itemNativeType : supportTemplateTypes) {
                if (TextUtils.equals(itemNativeType, nativeType)) {
                    // The inner break leaves only the string loop; the check below ends the
                    // constant loop as well.
                    isUseNewStyle = true;
                    break;
                }
            }
            if (isUseNewStyle) {
                break;
            }
        }

        return isUseNewStyle;
    }

    public static boolean isNewStyle3x2(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return false;
        }
        String nativeType = adInfo.getTemplateType();
        if (TextUtils.isEmpty(nativeType)) {
            return false;
        }

        // Some constant must list the type, and the type must also end in "_3x2".
        // "screenPictureB1_3x2" gives true, while an unlisted type ending in "_3x2" gives false.
        boolean isUseNewStyle = isNewStyle(adInfo);
        return isUseNewStyle && nativeType.endsWith("_3x2");
    }

    /**
     * Returns the exact template type strings this constant accepts; matching is case-sensitive
     * and uses TextUtils.equals.
     */
    public abstract List<String> getSupportTemplateTypes();

    /**
     * Builds the view that renders this template.
     */
    public abstract AdTemplateViews newTemplateView(ViewGroup container);

    /**
     * Default for constants that do not override it.
     */
    public boolean isNeedBlur() {
        return false;
    }
}
