package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.ResourceUtils;

/**
 * One row with the five elements an app download ad must show: app name, developer, version, and
 * links to the privacy policy and the permission list. The rows are built in code, so the view
 * can be placed in a layout on its own.
 */
public class MimoTemplateFiveElementsView extends LinearLayout {
    private int textColor = Color.GRAY;
    private FiveElementsClickListener listener;

    public MimoTemplateFiveElementsView(Context context) {
        this(context, null);
    }

    public MimoTemplateFiveElementsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimoTemplateFiveElementsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Colour of the plain texts; applies to the texts already shown and to later ones.
     */
    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && child.getTag() == null) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Replaces the row. Empty values are left out.
     *
     * @param reverseColor true when the row sits on a dark background: the links are drawn white,
     *                     otherwise black
     * @param shadow       draws the texts with a shadow, for rows laid over pictures
     */
    public void setAppElements(String appName, String developer, String version, String privacyUrl,
                               String permissionUrl, boolean reverseColor, boolean shadow) {
        removeAllViews();
        addText(appName, shadow);
        addText(developer, shadow);
        if (!TextUtils.isEmpty(version)) {
            addText(getResources().getString(ResourceUtils.getStringId("mimo_five_elements_version"), version), shadow);
        }
        int linkColor = reverseColor ? Color.WHITE : Color.BLACK;
        if (!TextUtils.isEmpty(privacyUrl)) {
            TextView privacy = addText(getResources().getString(ResourceUtils.getStringId("mimo_five_elements_privacy")), shadow);
            privacy.setTag(privacyUrl);
            privacy.setTextColor(linkColor);
            privacy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPrivacyClick(v, (String) v.getTag());
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(permissionUrl)) {
            TextView permission = addText(getResources().getString(ResourceUtils.getStringId("mimo_five_elements_permission")), shadow);
            permission.setTag(permissionUrl);
            permission.setTextColor(linkColor);
            permission.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPermissionClick(v, (String) v.getTag());
                    }
                }
            });
        }
    }

    private TextView addText(String text, boolean shadow) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(10);
        view.setTextColor(textColor);
        view.setSingleLine();
        view.setPadding(0, 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
        if (shadow) {
            view.setShadowLayer(2, 0, 1, 0x80000000);
        }
        addView(view);
        return view;
    }

    public void setOnItemClickListener(FiveElementsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks on the two links, with the URL each one opens.
     */
    public interface FiveElementsClickListener {
        void onPrivacyClick(View view, String url);

        void onPermissionClick(View view, String url);
    }
}
