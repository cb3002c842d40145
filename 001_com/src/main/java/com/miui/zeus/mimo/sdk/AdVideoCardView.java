/*
 * Defines the views an ad video card exposes, so code that fills or drives the card can reach its
 * media container, volume button, progress bar, skip countdown, app icon flipper, text views,
 * download button, end page and main page. Apart from setScreenOrientation, each member is a
 * getter. The interface keeps no state of its own; the implementing class decides where each view
 * comes from.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.ad.reward.view.RewardSkipCountDownView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public interface AdVideoCardView {
    FrameLayout getImageVideoContainer();

    InterstitialInfoPanel getVideoView();

    TextView getDspView();

    MimoTemplateFiveElementsView getFiveElementsView();

    ImageView getVolumeBtnView();

    ProgressBar getVideoProgressView();

    RewardSkipCountDownView getSkipCountDownView();

    ViewFlipper getAppIconView();

    int getAppIconRoundingRadius();

    TextView getBrandView();

    TextView getSummaryView();

    MimoTemplateMarkView getMarkView();

    MimoTemplateScoreView getScoreView();

    MimoTemplateAppInfoView getAppInfoView();

    TextView getDownloadView();

    void setScreenOrientation(int orientation);

    ViewGroup getBottomContentView();

    TemplateViews getEndPageView();

    ViewGroup getMainPageView();

    RelativeLayout getAnimView();

    HandGuideBtn getHandGuideView();

    EventRecordRelativeLayout getAdContainer();
}
