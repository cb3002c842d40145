/*
 * Renders one banner ad from an AdInfo into a layout chosen by its template type, falling back to
 * a default flipper layout. bindAd inflates that layout into this view and looks up its child
 * views. It then decodes the image file on a background executor and posts the UI update to the
 * main thread, where success or failure is reported through Listener. onTouchEvent records screen
 * coordinates into a TouchInfo that the click listener hands to Listener.onAdClick, and the close
 * button reports onAdClose. setListener must be called before bindAd, because an empty image path
 * is reported synchronously inside bindAd.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.TouchInfo;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.TemplateUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadPools;
import com.miui.zeus.mimo.sdk.utils.UiThreadUtils;

class BannerAdView extends FrameLayout {
    /**
     * onLoadSuccess passes this view so the receiver can attach it. onLoadFailed fires when the
     * image path is empty or the file does not decode to a bitmap.
     */
    public interface Listener {
        void onAdClick(TouchInfo touchInfo);

        void onAdClose();

        void onLoadFailed();

        void onLoadSuccess(BannerAdView view);
    }

    /**
     * Flip interval in milliseconds, as ViewFlipper.setFlipInterval expects, so pages change every
     * 3 seconds.
     */
    private static final int FLIP_INTERVAL = 3000;

    private AdInfo adInfo;
    private Context context;
    /**
     * Stays 0 until bindAd resolves a layout, so isFlipLayout returns false before binding.
     */
    private int layoutId = 0;
    Listener listener;
    /**
     * Replaced on each ACTION_DOWN and completed on ACTION_UP, so a click always sees the
     * coordinates of the gesture that produced it.
     */
    private TouchInfo touchInfo;
    private ViewFlipper flipper;

    /**
     * summaryView, borderView and flipper are looked up only for the flip layout, and imageView
     * only for the others, so each group stays null in the other layout.
     */
    TextView summaryView;
    ImageView borderView;
    TextView adMarkView;
    ImageView imageView;
    ImageView closeView;

    public BannerAdView(@NonNull Context context) {
        this(context, null);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @RequiresApi(api = 21)
    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Relies on layoutId already being set by bindAd, because isFlipLayout decides which views
     * exist.
     */
    private void initViews(View root) {
        if (isFlipLayout()) {
            summaryView = root.findViewById(ResourceUtils.getId("mimo_banner_view_summary"));
            borderView = root.findViewById(ResourceUtils.getId("mimo_banner_border"));
            Glide.with(context).load(ResourceUtils.getDrawableId("mimo_banner_border")).into(borderView);
            flipper = root.findViewById(ResourceUtils.getId("mimo_banner_view_flipper"));
        } else {
            imageView = root.findViewById(ResourceUtils.getId("mimo_banner_view_image"));
        }
        adMarkView = root.findViewById(ResourceUtils.getId("mimo_banner_view_ad_mark"));
        closeView = root.findViewById(ResourceUtils.getId("mimo_banner_view_close"));
        // Gives a click that has no preceding touch, such as a programmatic performClick, a
        // non-null TouchInfo with default values.
        touchInfo = new TouchInfo();
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        // Makes the whole banner clickable, while the close button keeps its own listener and does
        // not report a click.
        setOnClickListener(clickListener);
    }

    private boolean isFlipLayout() {
        return layoutId == ResourceUtils.getLayoutId("mimo_banner_view_layout");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen positions. The view size is taken on ACTION_UP, and the super
        // call keeps click handling working; the click fires after UP, so touchInfo is complete by
        // then.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchInfo = new TouchInfo();
            touchInfo.downX = (int) event.getRawX();
            touchInfo.downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchInfo.upX = (int) event.getRawX();
            touchInfo.upY = (int) event.getRawY();
            touchInfo.width = getWidth();
            touchInfo.height = getHeight();
        }
        return super.onTouchEvent(event);
    }

    protected OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAdClick(touchInfo);
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bindAd(AdInfo adInfo) {
        this.adInfo = adInfo;
        // A template type with no mapped layout yields 0 and falls back to the default flip
        // layout.
        layoutId = TemplateUtils.getLayoutId(adInfo.getTemplateType());
        if (layoutId == 0) {
            layoutId = ResourceUtils.getLayoutId("mimo_banner_view_layout");
        }
        // With a non-null root, inflate attaches the layout as a child and returns this view, so
        // the lookups in initViews search its descendants.
        final View root = LayoutInflater.from(context).inflate(layoutId, this);
        initViews(root);

        final String imagePath = adInfo.getImagePath();
        // An empty path fails at once on the calling thread and no decode is started.
        if (TextUtils.isEmpty(imagePath)) {
            notifyLoadFailed();
            return;
        }
        loadImage(imagePath);
    }

    private void loadImage(final String imagePath) {
        ThreadPools.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Default options decode at full size. decodeFile returns null for a missing or
                // unreadable file, and that null is handled on the UI thread.
                final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                // Handle UI operations in main thread
                UiThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            notifyLoadFailed();
                            return;
                        }
                        if (isFlipLayout()) {
                            // Clears any earlier pages so the flipper holds exactly two after the
                            // loop.
                            flipper.removeAllViews();
                            // Two pages of the same image for the flipper
                            for (int i = 0; i < 2; i++) {
                                ImageView imageView = (ImageView) LayoutInflater
                                        .from(context).inflate(
                                                ResourceUtils.getLayoutId("mimo_banner_item_image"),
                                                null);
                                imageView.setImageBitmap(bitmap);
                                flipper.addView(imageView);
                            }
                            flipper.setFlipInterval(FLIP_INTERVAL);
                            flipper.startFlipping();
                            adMarkView.setText(adInfo.getAdMark());
                            if (isFlipLayout()) {
                                summaryView.setText(adInfo.getSummary());
                            }
                        } else {
                            imageView.setImageBitmap(bitmap);
                            adMarkView.setText(adInfo.getAdMark());
                        }
                        // The view is made visible only after the image is set, and then success
                        // is reported.
                        notifyShown();
                    }
                });
            }
        });
    }

    /**
     * The flipper is null for non-flip layouts and before binding, so this call does nothing in
     * those cases.
     */
    public void stopFlipping() {
        if (flipper != null) {
            flipper.stopFlipping();
        }
    }

    protected void notifyLoadFailed() {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    protected void notifyShown() {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadSuccess(this);
        }
    }
}
