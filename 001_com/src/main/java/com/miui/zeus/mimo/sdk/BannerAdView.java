/*
 * Banner ad view that inflates a layout chosen from the ad's template type, binds its children and
 * click handlers, and then loads the ad image off the main thread. setAdInfo drives the flow: it
 * inflates and binds, then either reports failure at once when there is no local image path or
 * submits a BannerImageLoader. The loader's BannerImageUpdater later fills the views on the main
 * thread and calls notifyCreateViewSuccess or notifyCreateViewFailed. Touch data recorded in
 * onInterceptTouchEvent goes with every banner click to the BannerViewListener. The static
 * accessors expose private state to those helper classes.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public final class BannerAdView extends FrameLayout {
    private static final String TAG = BannerAdView.class.getSimpleName();
    private static final int FLIP_INTERVAL = 3000;
    private Context context;
    private ViewFlipper flipperView;
    private TextView summaryView;
    private TextView adMarkView;
    private TextView downloadView;
    private ImageView closeView;
    private BannerViewListener viewListener;
    private ViewGroup bannerRoot;

    private ImageView bannerImage;
    private BaseAdInfo adInfo;
    private ImageView borderView;
    private ImageView nextView;
    private ViewGroup contentContainer;
    /**
     * Replaced with a fresh object on each ACTION_DOWN, so a click listener receives the data of
     * the latest gesture.
     */
    private TouchInfo touchInfo = new TouchInfo();
    private long touchDownTime;
    /**
     * -1 means not read yet; onInterceptTouchEvent fetches the scaled slop from ViewConfiguration
     * on first use and keeps it.
     */
    private int touchSlop = -1;
    /**
     * Layout resource id from TemplateTypeMapper, 0 until setAdInfo runs; the beta, C and D checks
     * compare it against layout ids.
     */
    private int templateType = 0;

    /**
     * Lifecycle callbacks: creation success or failure after the image step, clicks together with
     * touch data, and the close button.
     */
    public interface BannerViewListener {
        void onViewCreated(BannerAdView bannerAdView);

        void onViewCreateFailed();

        void onBannerClick(View view, TouchInfo touchInfo);

        void onBannerClose();
    }

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The non-beta layout binds summary, flipper, download and border views; the beta layout binds
     * a single image. Views common to all layouts are bound after the branch. A lookup can yield
     * null when a layout lacks that id, which is why listeners are attached through
     * setClickListener.
     */
    private void bindViews() {
        if (!isBetaLayout()) {
            summaryView = (TextView) ViewUtils.findView(contentContainer, ResourceUtils.getViewId("mimo_banner_view_summary"), ClickAreaType.TYPE_SUMMARY);
            flipperView = (ViewFlipper) ViewUtils.findView(contentContainer, ResourceUtils.getViewId("mimo_banner_view_flipper"));
            downloadView = (TextView) ViewUtils.findView(contentContainer, ResourceUtils.getViewId("mimo_banner_download_tv"), ClickAreaType.TYPE_BUTTON);
            borderView = (ImageView) ViewUtils.findView(contentContainer, ResourceUtils.getViewId("mimo_banner_border"));
            Glide.with(context).load(ResourceUtils.getDrawableId("mimo_banner_border")).into(borderView);
            setClickListener(summaryView, getBannerViewClickListener());
            setClickListener(downloadView, getBannerViewClickListener());
        } else {
            bannerImage = (ImageView) ViewUtils.findView(this.contentContainer, ResourceUtils.getViewId("mimo_banner_view_image"), ClickAreaType.TYPE_PICTURE);
            setClickListener(bannerImage, getBannerViewClickListener());
        }
        bannerRoot = (ViewGroup) ViewUtils.findView(this.contentContainer, ResourceUtils.getViewId("mimo_banner_root"), ClickAreaType.TYPE_OTHER);
        adMarkView = (TextView) ViewUtils.findView(this.contentContainer, ResourceUtils.getViewId("mimo_banner_view_ad_mark"), ClickAreaType.TYPE_ADMARK);
        closeView = (ImageView) ViewUtils.findView(this.contentContainer, ResourceUtils.getViewId("mimo_banner_view_close"));
        nextView = (ImageView) ViewUtils.findView(this.contentContainer, ResourceUtils.getViewId("mimo_banner_ad_next"), ClickAreaType.TYPE_FORWARD);
        setClickListener(bannerRoot, getBannerViewClickListener());
        setClickListener(adMarkView, getBannerViewClickListener());
        setClickListener(nextView, getBannerViewClickListener());
        // Close gets its own listener instead of the shared one, so it reports onBannerClose
        // rather than a click.
        setClickListener(closeView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onBannerClose();
                }
            }
        });
    }


    /**
     * Compares layout ids, not the template string, so the answer only means something after
     * setAdInfo has set templateType.
     */
    private boolean isBetaLayout() {
        return this.templateType == ResourceUtils.getLayoutId("mimo_banner_view_layout_bata");
    }

    private boolean isTemplateC() {
        return this.templateType == ResourceUtils.getLayoutId("mimo_banner_c");
    }

    private boolean isTemplateD() {
        return this.templateType == ResourceUtils.getLayoutId("mimo_banner_d");
    }

    /**
     * Unlike the other checks, this compares the ad's template string directly, so adInfo must
     * already be set.
     */
    private boolean isTemplateE() {
        return this.adInfo.getTemplateType().equals("bannerE");
    }


    /**
     * Decoding runs on the IO executor and the result comes back on the main thread, so this
     * returns before the image is shown.
     */
    private void setImage(String imagePath) {
        ExecutorHolder.ioExecutor.submit(new BannerImageLoader(this,imagePath));
    }

    private void updateTemplateC() {
        if (isTemplateC()) {
            bindDownloadButton();
        }
    }

    /**
     * Looks the download view up again rather than using the field. It then sets the banner text,
     * attaches the shared click listener and truncates the text once laid out; a layout without
     * this id is skipped.
     */
    private void bindDownloadButton() {

        TextView downloadView= (TextView) ViewUtils.findView(this.contentContainer, ResourceUtils.getViewId("mimo_banner_download_tv"), ClickAreaType.TYPE_BUTTON);
        if (downloadView != null) {
            downloadView.setText(this.adInfo.getBannerText());
            downloadView.setOnClickListener(getBannerViewClickListener());
            ViewUtils.truncateTextWhenLaidOut(downloadView);
        }
    }


    private void setClickListener(View view, OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Each call builds a new listener that reads viewListener and touchInfo at click time, so a
     * listener set later still receives clicks.
     */
    private View.OnClickListener getBannerViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onBannerClick(v, touchInfo);
                }
            }
        };
    }

    /**
     * For template D, binds the download button and, one second later on the main handler,
     * switches it to white text on a solid background.
     */
    private void startDownloadAnimation() {
        if (isTemplateD()) {
            bindDownloadButton();
            SdkGlobals.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadView.setTextColor(Color.WHITE);
                    downloadView.setBackgroundResource(ResourceUtils.getDrawableId("mimo_banner_download_solid_bg"));
                }
            }, 1000l);
        }
    }


    /**
     * For template E, hides the border and starts the mimo_scale animation on the download button;
     * destroy clears that animation.
     */
    private void playBorderAnimation() {
        if (isTemplateE()) {
            borderView.setVisibility(GONE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnimId("mimo_scale"));
            downloadView.startAnimation(anim);
        }
    }

    /**
     * Only records touch data and returns the superclass result, so children still receive and
     * handle the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            touchInfo = new TouchInfo();
            touchInfo.downX = (int) ev.getX();
            touchInfo.downY = (int) ev.getY();

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchInfo.upX = (int) ev.getX();
            touchInfo.upY = (int) ev.getY();
            touchInfo.width = getWidth();
            touchInfo.height = getHeight();

            // Screen position is stored only for a tap: movement under the slop on both axes and
            // duration under the tap timeout. With a slop of 24 px, a press at (10,10) released at
            // (30,12) in time counts as a tap; released at (40,12) it does not, and adX/adY are
            // left unset.
            if (Math.abs(touchInfo.upX - touchInfo.downX) < touchSlop
                    && Math.abs(touchInfo.upY - touchInfo.downY) < touchSlop
                    && Math.abs(System.currentTimeMillis() - touchDownTime) < ViewConfiguration.getTapTimeout()) {

                int[] location = new int[2];
                // Down and up points are relative to this view, while the location array holds the
                // view's top-left corner in screen pixels.
                getLocationOnScreen(location);
                touchInfo.adX = location[0];
                touchInfo.adY = location[1];

            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public ViewGroup getBannerRoot() {
        return bannerRoot;
    }

    public void setViewListener(BannerViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * Call setViewListener first if the listener must hear about an empty image path, since that
     * failure is reported synchronously inside this call.
     */
    public void setAdInfo(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        this.templateType = TemplateTypeMapper.getTemplateId(adInfo.getTemplateType());
        this.contentContainer = (ViewGroup) ViewUtils.inflateView(context, templateType, this);

        bindViews();

        String imgLocalPath = adInfo.getImgLocalPath();
        // An ad with no local image fails immediately; otherwise success or failure arrives later
        // from BannerImageUpdater.
        if (TextUtils.isEmpty(imgLocalPath)) {
            notifyCreateViewFailed();
        } else {
            setImage(imgLocalPath);
        }
    }


    /**
     * Stops the flipper's timer and the download button's animation; views and listener stay in
     * place.
     */
    public void destroy() {
        Logger.info(TAG, "destroy");
        if (flipperView != null) {
            flipperView.stopFlipping();
        }
        if (downloadView != null) {
            downloadView.clearAnimation();
        }
    }

    public void notifyCreateViewFailed() {
        Logger.error(TAG, "notifyCreateViewFailed");
        if (viewListener != null) {
            viewListener.onViewCreateFailed();
        }
    }


    /**
     * Makes the banner visible before telling the listener, so onViewCreated sees a visible view.
     */
    public void notifyCreateViewSuccess() {
        Logger.info(TAG, "notifyCreateViewSuccess");
        setVisibility(View.VISIBLE);
        if (viewListener != null) {
            viewListener.onViewCreated(this);
        }
    }

    /**
     * The static accessors below give BannerImageUpdater access to private members; view fields
     * may be null when the chosen layout lacks them.
     */
    public static BannerViewListener getViewListener(BannerAdView bannerAdView) {
        return bannerAdView.viewListener;
    }

    public static boolean isBetaLayoutOf(BannerAdView bannerAdView) {
        return bannerAdView.isBetaLayout();
    }

    public static String getLogTag() {
        return TAG;
    }

    public static ViewFlipper getFlipper(BannerAdView bannerAdView) {
        return bannerAdView.flipperView;
    }

    public static Context getContextOf(BannerAdView bannerAdView) {
        return bannerAdView.context;
    }

    public static View.OnClickListener getBannerClickListenerOf(BannerAdView bannerAdView) {
        return bannerAdView.getBannerViewClickListener();
    }


    public static BaseAdInfo getAdInfo(BannerAdView bannerAdView) {
        return bannerAdView.adInfo;
    }

    public static TextView getAdMarkView(BannerAdView bannerAdView) {
        return bannerAdView.adMarkView;
    }

    public static TextView getSummaryView(BannerAdView bannerAdView) {
        return bannerAdView.summaryView;
    }

    public static void updateTemplateCOf(BannerAdView bannerAdView) {
        bannerAdView.updateTemplateC();
    }

    public static void startDownloadAnimationOf(BannerAdView bannerAdView) {
        bannerAdView.startDownloadAnimation();
    }


    public static void playBorderAnimationOf(BannerAdView bannerAdView) {
        bannerAdView.playBorderAnimation();

    }

    public static ImageView getBannerImage(BannerAdView bannerAdView) {
        return bannerAdView.bannerImage;
    }


    public static TouchInfo getTouchInfo(BannerAdView bannerAdView) {
        return bannerAdView.touchInfo;
    }

    public static TextView getDownloadView(BannerAdView bannerAdView) {
        return bannerAdView.downloadView;
    }

}
