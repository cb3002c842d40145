package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.InterstitialTemplateView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate1View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate2View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate3View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate4View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate5View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate6View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate7View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate8View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate8HorizontalView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateCDView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateCDHorizontalView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateGHView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateDefaultABView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateDefaultCDView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateDefaultCDHorizontalView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateDefaultEFView;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateDefaultGHView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * The new-style interstitial templates, one per template view. Each constant serves the server
 * template name of its view ("interstitial" + the view's letters or number, e.g. "interstitialCD"
 * for InterstitialTemplateCDView) and the same name with "_3x2" appended. Every other name,
 * such as the screenVertical and screenHorizontal ones, is an old-style template. The flags after
 * the name: the template shows the app icon, its button animates itself, its five elements lie
 * over the picture.
 */
public enum InterstitialTemplateType {
    TEMPLATE_1("interstitial1", false, false, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate1View.inflate(context);
        }
    },
    TEMPLATE_2("interstitial2", true, false, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate2View.inflate(context);
        }
    },
    TEMPLATE_3("interstitial3", true, false, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate3View.inflate(context);
        }
    },
    TEMPLATE_4("interstitial4", true, true, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate4View.inflate(context);
        }
    },
    TEMPLATE_5("interstitial5", true, true, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate5View.inflate(context);
        }
    },
    TEMPLATE_6("interstitial6", true, true, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate6View.inflate(context);
        }
    },
    TEMPLATE_7("interstitial7", true, true, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate7View.fromContext(context);
        }
    },
    TEMPLATE_8("interstitial8", true, true, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate8View.fromContext(context);
        }
    },
    TEMPLATE_8_HORIZONTAL("interstitial8Horizontal", true, false, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplate8HorizontalView.fromContext(context);
        }
    },
    TEMPLATE_CD("interstitialCD", true, false, true) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateCDView.inflate(context);
        }
    },
    TEMPLATE_CD_HORIZONTAL("interstitialCDHorizontal", true, false, true) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateCDHorizontalView.inflate(context);
        }
    },
    TEMPLATE_GH("interstitialGH", true, false, true) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateGHView.inflate(context);
        }
    },
    TEMPLATE_DEFAULT_AB("interstitialDefaultAB", false, false, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateDefaultABView.inflate(context);
        }
    },
    TEMPLATE_DEFAULT_CD("interstitialDefaultCD", false, false, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateDefaultCDView.inflate(context);
        }
    },
    TEMPLATE_DEFAULT_CD_HORIZONTAL("interstitialDefaultCDHorizontal", false, false, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateDefaultCDHorizontalView.inflate(context);
        }
    },
    TEMPLATE_DEFAULT_EF("interstitialDefaultEF", false, true, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateDefaultEFView.inflate(context);
        }
    },
    TEMPLATE_DEFAULT_GH("interstitialDefaultGH", false, true, false) {
        @Override
        public InterstitialTemplateView newTemplateView(Context context) {
            return InterstitialTemplateDefaultGHView.inflate(context);
        }
    };

    private final String templateName;
    private final boolean hasAppIcon;
    private final boolean buttonBigStyle;
    private final boolean fiveElementsOverPicture;

    InterstitialTemplateType(String templateName, boolean hasAppIcon, boolean buttonBigStyle,
                             boolean fiveElementsOverPicture) {
        this.templateName = templateName;
        this.hasAppIcon = hasAppIcon;
        this.buttonBigStyle = buttonBigStyle;
        this.fiveElementsOverPicture = fiveElementsOverPicture;
    }

    /**
     * Inflates this template's view, whose root is the template class.
     */
    public abstract InterstitialTemplateView newTemplateView(Context context);

    /**
     * False for templates without an app icon, whose load then skips the icon download.
     */
    public boolean isNeedDownloadAppIconResource() {
        return hasAppIcon;
    }

    /**
     * True where the download button animates itself (sweep light or hand guide), so the
     * controllers do not add their own button animation.
     */
    public boolean isButtonBigStyle() {
        return buttonBigStyle;
    }

    /**
     * True where the five elements are drawn over the picture and need a shadow to stay readable.
     */
    public boolean isFiveElementsHasShadowLayer(boolean horizontal) {
        return fiveElementsOverPicture;
    }

    /**
     * The template of the ad, or null when its template name is empty or not a new-style one.
     */
    public static InterstitialTemplateType typeOf(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        String templateType = adInfo.getTemplateType();
        if (TextUtils.isEmpty(templateType)) {
            return null;
        }
        for (InterstitialTemplateType type : values()) {
            if (TextUtils.equals(type.templateName, templateType)
                    || TextUtils.equals(type.templateName + "_3x2", templateType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isNewStyle(BaseAdInfo adInfo) {
        return typeOf(adInfo) != null;
    }
}
