/*
 * Maps a reward ad's template type string, together with its orientation, to one constant whose
 * newTemplateView inflates the matching AdVideoCardView. typeOf scans values() in declaration
 * order and returns the first constant whose name equals the ad's template type and whose
 * orientation flag is either null or equal to the ad's orientation. Templates 4 to 7 each have two
 * constants with the same name, so the flag alone tells them apart. isNewStyle is just a non-null
 * check on typeOf. Only TEMPLATE_DEFAULT_0 overrides isNeedDownloadAppIconResource, answering
 * false instead of the default true.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.AdVideoCardView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate2View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate3View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate4HorizontalView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate4View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate5HorizontalView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate5View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate6HorizontalView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate6View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate7HorizontalView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate7View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateDefault0View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateDefault1View;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * Maps the template type string of a reward ad to its template view. Templates 4 to 7 have a
 * horizontal variant, picked for ads whose orientation is horizontal; the others serve both.
 */
public enum RewardTemplateType {
    /**
     * A null orientation flag lets this constant match an ad of either orientation, so typeOf
     * never needs a second constant for it.
     */
    TEMPLATE_1("rewardTemplate1", null) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate1View.inflate(context);
        }
    },
    TEMPLATE_2("rewardTemplate2", null) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate2View.inflate(context);
        }
    },
    TEMPLATE_3("rewardTemplate3", null) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate3View.inflate(context);
        }
    },
    /**
     * Shares its name with TEMPLATE_4_HORIZONTAL below. A vertical ad has horizontal false, which
     * matches this false flag and returns here. A horizontal ad skips this constant and matches
     * the next one.
     */
    TEMPLATE_4("rewardTemplate4", false) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate4View.inflate(context);
        }
    },
    /**
     * Reached by typeOf only for ads whose isVerticalAd is false, because a vertical ad already
     * matched TEMPLATE_4 one constant earlier.
     */
    TEMPLATE_4_HORIZONTAL("rewardTemplate4", true) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate4HorizontalView.inflate(context);
        }
    },
    TEMPLATE_5("rewardTemplate5", false) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate5View.inflate(context);
        }
    },
    TEMPLATE_5_HORIZONTAL("rewardTemplate5", true) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate5HorizontalView.inflate(context);
        }
    },
    TEMPLATE_6("rewardTemplate6", false) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate6View.inflate(context);
        }
    },
    TEMPLATE_6_HORIZONTAL("rewardTemplate6", true) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate6HorizontalView.inflate(context);
        }
    },
    TEMPLATE_7("rewardTemplate7", false) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate7View.inflate(context);
        }
    },
    TEMPLATE_7_HORIZONTAL("rewardTemplate7", true) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplate7HorizontalView.inflate(context);
        }
    },
    TEMPLATE_DEFAULT_0("rewardTemplateDefault0", null) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplateDefault0View.inflate(context);
        }

        /**
         * Neither this template nor its end page shows the app icon.
         */
        @Override
        public boolean isNeedDownloadAppIconResource() {
            return false;
        }
    },
    TEMPLATE_DEFAULT_1("rewardTemplateDefault1", null) {
        @Override
        public AdVideoCardView newTemplateView(Context context) {
            return RewardTemplateDefault1View.inflate(context);
        }
    };

    /**
     * Not unique among the constants, so it cannot identify a template alone; typeOf pairs it with
     * mHorizontal.
     */
    private final String mTemplateType;
    /**
     * Null for a template that serves both orientations.
     */
    private final Boolean mHorizontal;

    RewardTemplateType(String templateType, Boolean horizontal) {
        mTemplateType = templateType;
        mHorizontal = horizontal;
    }

    /**
     * Null for a null ad or a type no constant lists (an old-style ad).
     */
    public static RewardTemplateType typeOf(BaseAdInfo adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.getTemplateType())) {
            return null;
        }
        // The ad's orientation as the flag is stored: a vertical ad gives false and a landscape ad
        // gives true.
        boolean horizontal = !adInfo.isVerticalAd();
        for (RewardTemplateType type : values()) {
            // The null check comes first, so the Boolean is unboxed for the comparison only when
            // it is set. Example: "rewardTemplate5" on a horizontal ad fails the flag test at
            // TEMPLATE_5 (false) and matches TEMPLATE_5_HORIZONTAL (true).
            if (TextUtils.equals(type.mTemplateType, adInfo.getTemplateType())
                    && (type.mHorizontal == null || type.mHorizontal == horizontal)) {
                return type;
            }
        }
        // Also reached for a known name with no constant of the ad's orientation, though every
        // listed name has a constant for both orientations.
        return null;
    }

    /**
     * RewardVideoAdActivityNew applies the same test itself in onCreate and finishes when it
     * fails.
     */
    public static boolean isNewStyle(BaseAdInfo adInfo) {
        return typeOf(adInfo) != null;
    }

    /**
     * Each constant returns a new view of its own class, which becomes the activity's whole
     * content view.
     */
    public abstract AdVideoCardView newTemplateView(Context context);

    /**
     * When true, the template shows the app icon, so its loading needs the icon resource;
     * TEMPLATE_DEFAULT_0 overrides this to false.
     */
    public boolean isNeedDownloadAppIconResource() {
        return true;
    }
}
