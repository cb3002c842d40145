/*
 * Gives callers typed access to the views of a templated ad layout. Code can then fill texts,
 * images, score and countdown views, and rescale images, without depending on a concrete layout
 * class.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ad.splash.SplashResType;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashSkipCountDownView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public interface AdTemplateViews {

    /**
     * Receives the ad's width and height together with its SplashResType; how the ratio is applied
     * is left to each implementation.
     */
    void resizeImagesByRatio(int width, int height, SplashResType resType);

    EventRecordRelativeLayout getAdContainer();

    ImageView getAdBg();

    ViewGroup getContentInfoView();

    ViewGroup getAppInfoLayout();

    ViewGroup getImageContainer();

    int getContentInfoRoundingRadius();

    ImageView getImageView();

    ImageView getAppIconView();

    TextView getBrandView();

    MimoTemplateScoreView getScoreView();

    TextView getSummaryView();

    TextView getDownloadView();

    TextView getDspView();

    MimoTemplateFiveElementsView getFiveElementsView();

    SplashSkipCountDownView getSkipCountDownView();

}
