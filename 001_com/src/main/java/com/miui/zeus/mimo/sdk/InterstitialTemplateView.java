package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialSkipCountDownView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

/**
 * Accessors for the views of a new-style interstitial template, plus its sizing. A getter returns
 * null where the template has no such view.
 */
public interface InterstitialTemplateView {
    /**
     * The view to put in the popup: the template itself.
     */
    ViewGroup getRootView();

    /**
     * Sizes the ad for orientation 1 (portrait) or 2 (landscape).
     */
    void setOrientation(int orientation, InterstitialResType resType);

    /**
     * Gives the media container the aspect of the resource type; runs after the layout pass.
     */
    void applyResTypeSize(InterstitialResType resType);

    void setVisible(boolean visible);

    EventRecordRelativeLayout getAdContainer();

    InterstitialInfoPanel getVideoView();

    FrameLayout getImageVideoContainer();

    ImageView getImageView();

    ViewFlipper getAppIconView();

    int getAppIconRoundingRadius();

    TextView getDspView();

    TextView getDownloadView();

    TextView getSummaryView();

    TextView getBrandView();

    MimoTemplateMarkView getMarkView();

    MimoTemplateScoreView getScoreView();

    MimoTemplateAppInfoView getAppInfoView();

    MimoTemplateFiveElementsView getFiveElementsView();

    ImageView getVolumeBtnView();

    ProgressBar getVideoProgressView();

    ImageView getVideoBackgroundView();

    ImageView getCloseBtnView();

    InterstitialSkipCountDownView getSkipCountDownView();

    ViewGroup getBottomContentView();
}
