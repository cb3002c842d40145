/*
 * Turns one ad record into a banner view by inflating a template layout into this FrameLayout,
 * wiring its child views to a ViewListener and loading the ad image with Glide. bindAd drives the
 * whole build: it stores the ad and activity, picks the template, inflates the layout, runs
 * initViews and then setImage, which reports success or failure through the listener. Call
 * setViewListener before bindAd, or those creation callbacks are dropped. onInterceptTouchEvent
 * fills the shared touchInfo that every banner click passes on. destroy stops the flipper and the
 * button animator that the TEMPLATE_2 path starts.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.ad.banner.BannerAdTemplateType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

public final class BannerAdView2 extends FrameLayout {
    private static final String TAG = BannerAdView2.class.getSimpleName();
    private static final int FLIP_INTERVAL_MS = 3000;
    /**
     * -1 means "not yet read". The real scaled slop is read from ViewConfiguration on the first
     * intercepted touch, because it depends on the context's display density.
     */
    private int touchSlop = -1;

    private Context context;
    private ViewGroup bannerRoot;
    private ImageView imageView;
    private ViewFlipper flipper;
    private ImageView closeView;
    private TextView adMarkView;
    private TextView summaryView;
    private ImageView nextView;
    private TextView downloadView;
    private ViewGroup contentView;
    private MimoTemplateFiveElementsView fiveElementsView;

    /**
     * Created lazily by bindDownloadTracking and reused on later calls. destroy cancels it and
     * sets it back to null.
     */
    private ButtonAnimator clickTracker;

    private BaseAdInfo adInfo;
    private Activity activity;
    private BannerAdTemplateType templateType;
    private ViewListener viewListener;

    private long touchDownTime;
    /**
     * Replaced with a new object on every ACTION_DOWN, so each click listener call sees the data
     * of the current gesture. The initial instance means a click before any touch still passes a
     * non-null object.
     */
    private TouchInfo touchInfo = new TouchInfo();

    public BannerAdView2(Context context) {
        this(context, null);
    }

    public BannerAdView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Needs contentView, adInfo and templateType, so it only works when called from bindAd after
     * inflation. Each lookup tags the view with a click-area type. The null checks below let a
     * template layout leave out any of these views.
     */
    private void initViews() {
        summaryView = (TextView) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_summary"), ClickAreaType.TYPE_SUMMARY);
        flipper = (ViewFlipper) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_flipper"), ClickAreaType.TYPE_PICTURE);
        downloadView = (TextView) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_download_tv"), ClickAreaType.TYPE_BUTTON);
        // The single image view counts as a picture click area only for TEMPLATE_2. Other
        // templates tag it with no area.
        imageView = (ImageView) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_image"), (BannerAdTemplateType.typeOf(adInfo) == BannerAdTemplateType.TEMPLATE_2 ? ClickAreaType.TYPE_PICTURE : null));
        bannerRoot = (ViewGroup) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_root"), ClickAreaType.TYPE_OTHER);
        adMarkView = (TextView) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_ad_mark"), ClickAreaType.TYPE_ADMARK);
        // The close button gets no click-area type. Its own listener calls onClose rather than
        // onBannerClick.
        closeView = (ImageView) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_close"));
        nextView = (ImageView) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_banner_ad_next"), ClickAreaType.TYPE_FORWARD);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_template_five_elements"), ClickAreaType.TYPE_OTHER);

        // Each view gets its own listener instance. All of them report to onBannerClick with the
        // clicked view and the touchInfo current at click time.
        setClickListenerIfNotNull(summaryView, getBannerViewClickListener());
        setClickListenerIfNotNull(downloadView, getBannerViewClickListener());
        setClickListenerIfNotNull(bannerRoot, getBannerViewClickListener());
        setClickListenerIfNotNull(adMarkView, getBannerViewClickListener());
        setClickListenerIfNotNull(nextView, getBannerViewClickListener());
        setClickListenerIfNotNull(closeView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onClose();
                }
            }
        });

        if (downloadView != null) {
            downloadView.setText(adInfo.getBannerText());
        }

        if (adMarkView != null) {
            adMarkView.setText(adInfo.getAdMarkSpannable());
        }

        if (summaryView != null) {
            summaryView.setText(getSummary());
        }

        if (fiveElementsView != null) {
            // The text colour and the shadow flag come from the template type, so the same
            // five-elements view can match each template's background.
            fiveElementsView.setTextColor(templateType.getFiveElementsTextColor());
            fiveElementsView.setAppElements(adInfo.getAppName(), adInfo.getAppDeveloper(), adInfo.getAppVersion(), adInfo.getAppPrivacy(), adInfo.getAppPermission(), true, templateType.isFiveElementsHasShadowLayer());
            // Privacy and permission taps open their URL in a web page through openWebActivity
            // instead of counting as a banner click.
            fiveElementsView.setOnItemClickListener(new MimoTemplateFiveElementsView.FiveElementsClickListener() {
                @Override
                public void onPrivacyClick(View view, String pageUrl) {
                    openWebActivity(pageUrl);
                }

                @Override
                public void onPermissionClick(View view, String appPermissionUrl) {
                    openWebActivity(appPermissionUrl);
                }
            });
        }
    }

    /**
     * Fallback order is summary, then title, then brand, then app name, with an empty string if
     * none is set. The fallbacks apply only to TEMPLATE_2; for example, an empty summary on
     * another template gives "" even when a title exists.
     */
    private String getSummary() {
        String summary = adInfo.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            return summary;
        }

        if (TextUtils.isEmpty(adInfo.getTemplateType())
                || BannerAdTemplateType.typeOf(adInfo) != BannerAdTemplateType.TEMPLATE_2) {
            return "";
        }

        String title = adInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        String brand = adInfo.getBrand();
        if (!TextUtils.isEmpty(brand)) {
            return brand;
        }

        String appName = adInfo.getAppName();
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }

        return "";
    }

    /**
     * Builds the image part on the main thread. In both branches notifyCreateViewSuccess runs as
     * soon as the Glide loads are queued, not when an image has finished loading.
     */
    private void setImage(final String path) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // TEMPLATE_2 shows the image inside the ViewFlipper. Every other template loads it
                // into the single imageView found by initViews.
                if (templateType == BannerAdTemplateType.TEMPLATE_2) {
                    flipper.setOnClickListener(getBannerViewClickListener());
                    flipper.removeAllViews();
                    // Adds two ImageViews with the same picture, so the flipper has two children
                    // to alternate between every FLIP_INTERVAL_MS (3000 ms).
                    for (int i = 0; i < 2; i++) {
                        ImageView imageView = new ImageView(getContext());
                        Glide.with(BannerAdView2.this.getContext()).load(path).centerCrop()
                                .error(ResourceUtils.getDrawableId("mimo_icon_default"))
                                .placeholder(ResourceUtils.getDrawableId("mimo_icon_default")).into(imageView);
                        flipper.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                    // Outline clipping needs API 21 or later. There, the flipper's corners are
                    // rounded by 2.18 dp converted to pixels; older devices keep square corners.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        flipper.setOutlineProvider(new RoundedOutlineProvider(SystemInfoUtils.dpToPx(getContext(), 2.18f)));
                        flipper.setClipToOutline(true);
                    }

                    flipper.setFlipInterval(FLIP_INTERVAL_MS);
                    flipper.startFlipping();

                    // The download-button animation starts only in the TEMPLATE_2 branch.
                    bindDownloadTracking();
                } else {
                    Glide.with(BannerAdView2.this.getContext())
                            .load(path)
                            .into(imageView);
                    imageView.setOnClickListener(getBannerViewClickListener());
                }

                notifyCreateViewSuccess();
            }
        });
    }

    private void bindDownloadTracking() {
        if (downloadView != null) {
            // Cancels an animation that is still running before preparing the button again, so
            // repeated calls never run two animations on the same view.
            if (clickTracker != null && clickTracker.isRunning()) {
                clickTracker.cancel();
            }
            if (clickTracker == null) {
                clickTracker = new ButtonAnimator(false);
            }
            clickTracker.prepare(downloadView);
            clickTracker.start();
        }
    }

    private void setClickListenerIfNotNull(View view, OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private OnClickListener getBannerViewClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onBannerClick(v, touchInfo);
                }
            }
        };
    }

    /**
     * 跳转到 webView 界面
     */
    private void openWebActivity(String url) {
        // Does nothing for an empty URL or an invalid activity. Any exception while starting the
        // page is logged and not rethrown.
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }
            // The ad is cached under a freshly generated id, and the same id goes into the intent
            // as "identify_id", pairing the cached ad with this page launch.
            String id = IdGenerator.generateId();
            AdInfoCache.addEntry(id, adInfo);
            Intent intent = new Intent(activity, WebViewActivity.class);
            // Uses the NEW_TASK flag when starting the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify_id", id);
            intent.putExtra("load_url", url);
            intent.putExtra("config", "mimosdk_adfeedback");
            activity.startActivity(intent);
            Logger.info(TAG, "startWebActivity");
        } catch (Exception e) {
            Logger.error(TAG, "showWebActivity", e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }

        // A new gesture resets the start time and the down point. The up branch below measures
        // against these values.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            TouchInfo touchInfo = new TouchInfo();
            this.touchInfo = touchInfo;
            this.touchInfo.downX = (int) ev.getX();
            this.touchInfo.downY = (int) ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            this.touchInfo.upX = (int) ev.getX();
            this.touchInfo.upY = (int) ev.getY();
            // The view size is stored with each release, so the receiver can relate the up and
            // down points to the banner's dimensions.
            this.touchInfo.width = getWidth();
            this.touchInfo.height = getHeight();

            float dX = Math.abs(this.touchInfo.upX - this.touchInfo.downX);
            float dY = Math.abs(this.touchInfo.upY - this.touchInfo.downY);
            float dT = Math.abs(System.currentTimeMillis() - touchDownTime);
            // A tap needs both movements below the touch slop and a duration below the tap
            // timeout. For example, with a slop of 24 px and a timeout of 100 ms, a 10 px by 5 px
            // move over 80 ms counts, and only then is the banner's screen position written into
            // adX and adY.
            if (dX < touchSlop && dY < touchSlop && dT < ViewConfiguration.getTapTimeout()) {
                int[] locationOnScreen = new int[2];
                getLocationOnScreen(locationOnScreen);
                this.touchInfo.adX = locationOnScreen[0];
                this.touchInfo.adY = locationOnScreen[1];
            }
        }
        // Only observes events; the default result decides interception, so child views still get
        // their clicks.
        return super.onInterceptTouchEvent(ev);
    }

    public ViewGroup getBannerRoot() {
        return bannerRoot;
    }

    public void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * Order matters: the fields and template type must be set before inflation and initViews read
     * them. An ad with no local image path reports failure, and the views stay inflated but empty.
     */
    public void bindAd(Activity activity, BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        this.activity = activity;
        templateType = BannerAdTemplateType.typeOf(adInfo);
        // The layout id depends on the template type string and on whether app elements are used.
        // It is inflated with this view as its parent.
        contentView = (ViewGroup) ViewUtils.inflateView(context, templateType.getLayoutId(adInfo.getTemplateType(), adInfo.isUseAppElements()), this);
        initViews();
        String localPath = adInfo.getImgLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            notifyCreateViewFailed();
            return;
        }
        setImage(localPath);
    }

    /**
     * Every step is guarded by a null check, so calling it before bindAd only logs.
     */
    public void destroy() {
        Logger.debug(TAG, "destroy");
        if (flipper != null) {
            flipper.stopFlipping();
        }

        if (downloadView != null) {
            downloadView.clearAnimation();
        }

        if (clickTracker != null) {
            clickTracker.cancel();
            clickTracker = null;
        }
    }

    public void notifyCreateViewFailed() {
        Logger.error(TAG, "notifyCreateViewFailed");
        if (viewListener != null) {
            viewListener.onViewCreateFailed();
        }
    }

    public void notifyCreateViewSuccess() {
        Logger.debug(TAG, "notifyCreateViewSuccess");
        // Made visible only once creation has succeeded.
        setVisibility(View.VISIBLE);
        if (viewListener != null) {
            viewListener.onViewCreated(this);
        }
    }

    public TextView getDownLoadView() {
        return downloadView;
    }

    public interface ViewListener {

        void onViewCreated(BannerAdView2 bannerView);

        void onViewCreateFailed();

        void onBannerClick(View clickView, TouchInfo touchInfo);

        void onClose();
    }
}
