/*
 * Exposes the views of an ad template layout, such as the container, icon flipper, text fields,
 * close button, list, mark, score and pager indicator, so shared code can fill and wire a template
 * without knowing its concrete layout. It also gives the icon corner radius and the orientation,
 * with a setter for screen orientation.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public interface TemplateViews {
    EventRecordRelativeLayout getAdContainer();
    ViewFlipper getAppIconView();

    int getAppIconRoundingRadius();

    ViewGroup getContentInfoView();

    ImageView getCloseBtnView();

    ImageView getVideoBackgroundView();

    TextView getBrandView();

    TextView getSummaryView();

    TextView getDspView();

    RecyclerView getRecyclerView();

    MimoTemplateMarkView getMarkView();

    MimoTemplateScoreView getScoreView();

    TextView getDownloadView();

    MimoTemplatePagerIndicatorView getPagerIndicatorView();

    int getOrientation();

    void setScreenOrientation(int orientation);
}
