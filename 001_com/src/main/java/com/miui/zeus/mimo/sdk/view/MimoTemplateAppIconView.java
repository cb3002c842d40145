/*
 * Shows an app icon that Glide loads into the image found in the inflated layout, cropped with
 * rounded corners, with a default drawable as fallback. Instances come from fromParent or
 * fromContext, which inflate the layout and cast its result to this class.
 */
package com.miui.zeus.mimo.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;

@SuppressLint(value = {"AppCompatCustomView, DrawAllocation"})
public class MimoTemplateAppIconView extends RelativeLayout {
    private ImageView iconImage;
    public MimoTemplateAppIconView(Context context) {
        super(context);
    }

    public MimoTemplateAppIconView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MimoTemplateAppIconView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public MimoTemplateAppIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static MimoTemplateAppIconView fromParent(ViewGroup parent){
        // The cast holds only if the root of the inflated layout is this view class.
        return (MimoTemplateAppIconView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_template_app_icon_view"));
    }

    public static MimoTemplateAppIconView fromContext(Context context) {
        return (MimoTemplateAppIconView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_template_app_icon_view"));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // iconImage is set only here, so setIcon works only on an inflated instance, such as one
        // from fromParent or fromContext.
        iconImage = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_app_icon_image"));
    }

    public void setIcon(String image, int cornerRadius) {
        // Glide.with(this) ties the request to this view, and a later call on the same view
        // replaces the earlier load. The default icon shows while the image loads and again if the
        // load fails. RoundedCorners takes cornerRadius in pixels.
        Glide.with(this)
                .load(image)
                .error(ResourceUtils.getDrawableId("mimo_icon_default"))
                .placeholder(ResourceUtils.getDrawableId("mimo_icon_default"))
                .transform(new RoundedCorners(cornerRadius))
                .into(iconImage);
    }

}
