/*
 * A row that shows an app's download count, with a tag image and a divider, next to its package
 * size. setAppInfo drives it: the count, tag and divider are shown or hidden together, and the
 * size text is always written.
 */
package com.miui.zeus.mimo.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;

@SuppressLint("SetTextI18n")
public class MimoTemplateAppInfoView extends LinearLayout {
    private ImageView downloadTagImage;
    private TextView downloadNumText;
    private View divider;
    private TextView apkSizeText;
    public MimoTemplateAppInfoView(Context context) {
        super(context);
    }
    public MimoTemplateAppInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public MimoTemplateAppInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public static MimoTemplateAppInfoView fromParent(ViewGroup parent){
       // Like fromContext, returns the inflated root cast to this class, so the layout's root must
       // be this class.
       return (MimoTemplateAppInfoView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_template_app_info_view"));
    }

    public static MimoTemplateAppInfoView fromContext(Context context) {
        return (MimoTemplateAppInfoView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_template_app_info_view"));
    }

    @Override
    public void onFinishInflate() {
        // Looks up the four children once. setAppInfo needs this to have run.
        super.onFinishInflate();
        downloadTagImage = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_template_download_tag"));
        downloadNumText = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_template_download_num"));
        divider = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_template_diver"));
        apkSizeText = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_template_apk_size"));
    }

    public void setAppInfo(String downloadNum, String apkSize) {
        // A null or empty count hides all three count views. For example, ("", "25MB") leaves only
        // the size, while ("1.2K", "25MB") shows every part. Visibility is set both ways on each
        // call, so a reused row keeps no stale state.
        if (TextUtils.isEmpty(downloadNum)) {
            downloadTagImage.setVisibility(GONE);
            divider.setVisibility(GONE);
            downloadNumText.setVisibility(GONE);
        } else {
            downloadTagImage.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            downloadNumText.setVisibility(VISIBLE);
            downloadNumText.setText(downloadNum);
        }
        // Written even when empty or null, so the previous size never lingers.
        apkSizeText.setText(apkSize);
    }
}
