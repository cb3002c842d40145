/*
 * Chooses between two banner layouts from an ad's template type string. Each constant lists the
 * strings it claims, built from its prefixes plus "1", "1_1x1" and "1_16x9". typeOf and isNewStyle
 * scan those lists for an exact match. getLayoutId picks a layout by suffix and by whether extra
 * info is present. Each constant also supplies the text colour and shadow flag for the
 * five-elements text.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

public enum BannerAdTemplateType {
    TEMPLATE_1 {
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> supportTemplates = new ArrayList<>();
            // This produces bannerB1, bannerB1_1x1 and bannerB1_16x9. A new list is built on every
            // call.
            for (String prefix : new String[]{"bannerB"}) {
                supportTemplates.add(prefix + "1");
                supportTemplates.add(prefix + "1_1x1");
                supportTemplates.add(prefix + "1_16x9");
            }
            return supportTemplates;
        }

        @Override
        public int getLayoutId(String templateType, boolean hasExtraInfo) {
            // An empty type, and any type without a known suffix, falls through to the 3x2 layout.
            // hasExtraInfo chooses between the full layout and its _default variant.
            if (TextUtils.isEmpty(templateType)) {
                return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_1_3x2" : "mimo_banner_template_1_3x2_default");
            }
            // Matching is by suffix alone. For example, bannerB1_1x1 with hasExtraInfo false gives
            // mimo_banner_template_1_1x1_default.
            if (templateType.endsWith("1_1x1")) {
                return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_1_1x1" : "mimo_banner_template_1_1x1_default");
            }
            if (templateType.endsWith("1_16x9")) {
                return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_1_16x9" : "mimo_banner_template_1_16x9_default");
            }
            return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_1_3x2" : "mimo_banner_template_1_3x2_default");
        }

        @Override
        public int getFiveElementsTextColor() {
            // This is white at alpha 0x66, about 40% opaque, and it is paired with a shadow layer.
            return Color.parseColor("#66FFFFFF");
        }

        @Override
        public boolean isFiveElementsHasShadowLayer() {
            return true;
        }
    },
    TEMPLATE_2 {
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> supportTemplates = new ArrayList<>();
            // Four prefixes times three suffixes give twelve accepted strings, such as
            // bannerC1_16x9.
            for (String prefix : new String[]{"bannerA", "bannerC", "bannerD", "bannerE"}) {
                supportTemplates.add(prefix + "1");
                supportTemplates.add(prefix + "1_1x1");
                supportTemplates.add(prefix + "1_16x9");
            }
            return supportTemplates;
        }

        @Override
        public int getLayoutId(String templateType, boolean hasExtraInfo) {
            if (TextUtils.isEmpty(templateType)) {
                return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_2_3x2" : "mimo_banner_template_2_3x2_default");
            }
            if (templateType.endsWith("1_1x1")) {
                return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_2_1x1" : "mimo_banner_template_2_1x1_default");
            }
            if (templateType.endsWith("1_16x9")) {
                return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_2_16x9" : "mimo_banner_template_2_16x9_default");
            }
            return ResourceUtils.getLayoutId(hasExtraInfo ? "mimo_banner_template_2_3x2" : "mimo_banner_template_2_3x2_default");
        }

        @Override
        public int getFiveElementsTextColor() {
            // This is black at alpha 0x4D, about 30% opaque, with no shadow layer, because the
            // default method is kept.
            return Color.parseColor("#4D000000");
        }
    };

    /**
     * A null ad, an empty template type and any unknown string all default to TEMPLATE_2.
     * Otherwise the constant whose list holds the exact string is returned. For example,
     * bannerB1_16x9 gives TEMPLATE_1 and bannerC1 gives TEMPLATE_2.
     */
    public static BannerAdTemplateType typeOf(BaseAdInfo adItem) {
        if (adItem == null) {
            return TEMPLATE_2;
        }
        String templateType = adItem.getTemplateType();
        if (TextUtils.isEmpty(templateType)) {
            return TEMPLATE_2;
        }
        BannerAdTemplateType[] values = values();
        for (BannerAdTemplateType type : values) {
            for (String item : type.getSupportTemplateTypes()) {
                if (TextUtils.equals(item, templateType)) {
                    return type;
                }
            }
        }
        return TEMPLATE_2;
    }

    /**
     * Returns true only when the template type exactly matches a listed string. For example,
     * bannerD1 gives true and bannerF1 gives false. Unlike typeOf, the ad must not be null,
     * because its getter is called directly.
     */
    public static boolean isNewStyle(@NonNull BaseAdInfo adInfo) {
        String templateType = adInfo.getTemplateType();
        if (TextUtils.isEmpty(templateType)) {
            return false;
        }
        boolean isNewStyle = false;
        BannerAdTemplateType[] types = values();
        for (BannerAdTemplateType type : types) {
            List<String> supportedTemplates = type.getSupportTemplateTypes();
            for (String item : supportedTemplates) {
                if (TextUtils.equals(item, templateType)) {
                    return true;
                }
            }
        }
        return isNewStyle;
    }

    public abstract List<String> getSupportTemplateTypes();

    public abstract int getLayoutId(String templateType, boolean hasExtraInfo);

    public abstract int getFiveElementsTextColor();

    /**
     * Only TEMPLATE_1 overrides this to return true.
     */
    public boolean isFiveElementsHasShadowLayer() {
        return false;
    }
}
