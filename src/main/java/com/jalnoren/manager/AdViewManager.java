/*
 * Shows one banner-style ad in the main activity, built by a pluggable builder that can produce
 * two kinds of ad view. setAdBuilder caches the builder's two type codes, and setAdType picks
 * which of them showAdView builds. On the UI thread the view is wrapped in a horizontal container,
 * with a close button added when BannerAd reports paid ad removal as enabled. When the builder
 * gives no view and the type is 3, building, closing and destroying go to the 360 builder's own
 * calls instead. setAdBuilder must run first: the default type 0 matches the default cached code
 * 0, and that would call a null builder.
 */
package com.jalnoren.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;
import com.jalnoren.plugin.PayBridge;
import com.jalnoren.config.R;
import com.jalnoren.util.AdStatistics;
import com.jalnoren.util.AppInfoUtils;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.LogUtils;

/**
 * AdViewManager
 */
public class AdViewManager {

    /**
     * Supplies the two ad views and the type codes that select them; the codes are compared with
     * the value given to setAdType.
     */
    public interface AdViewBuilder {
        int getAdView01Type();

        int getAdView02Type();

        View buildAdView01();

        View buildAdView02();
    }

    /**
     * Adds calls for an ad that places and removes itself, used when type 3 yields no view.
     */
    public interface Ad360ViewBuilder extends AdViewBuilder {
        void build360AdView();

        void close360AdView();

        void destory360AdView();
    }

    /**
     * Selected ad type; stays 0 until setAdType is called.
     */
    private int adType;
    private int type01;
    private int type02;
    /**
     * Wrapper added to the activity on first show; null means the next show builds and attaches a
     * new one.
     */
    private LinearLayout containerLayout;
    private AdViewBuilder adBuilder;
    /**
     * Last view handed to the UI thread; removeAdView uses it to choose between tearing down the
     * container and closing the 360 ad.
     */
    private View currentAdView;
    /**
     * Created once and reused across containers; hidden until showCloseButton.
     */
    private TextView closeButton;

    private AdViewManager() {
    }

    private static class InstanceHolder {
        private static final AdViewManager instance = new AdViewManager();
    }

    public static AdViewManager getInstance() {
        return InstanceHolder.instance;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    /**
     * Has effect only for builders that also implement Ad360ViewBuilder.
     */
    public void destroyAdView() {
        if (adBuilder != null) {
            if (adBuilder instanceof Ad360ViewBuilder) {
                ((Ad360ViewBuilder) adBuilder).destory360AdView();
            }
        }
    }

    /**
     * A null builder throws here. Both types are read once, so later changes in the builder are not
     * seen.
     */
    public void setAdBuilder(AdViewBuilder builder) {
        adBuilder = builder;
        type01 = adBuilder.getAdView01Type();
        type02 = adBuilder.getAdView02Type();
    }

    public void showAdView(int position) {
        // If both cached codes are equal the first builder method wins; a type matching neither
        // builds nothing.
        if (adType == type01) {
            final View adView = adBuilder.buildAdView01();
            addAdViewToActivity(adView, position);
        } else if (adType == type02) {
            final View adView = adBuilder.buildAdView02();
            addAdViewToActivity(adView, position);
        }
    }

    private void addAdViewToActivity(final View adView, final int position) {
        final Activity activity = App.get().mainActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigned inside the posted task, so currentAdView changes only after it runs on
                // the UI thread, not when showAdView returns.
                currentAdView = adView;
                if (currentAdView != null) {
                    // The ad view is attached only when the container is first built; with a
                    // container present, a later call just makes it visible again and the new view
                    // is not added.
                    if (containerLayout == null) {
                        containerLayout = new LinearLayout(activity);
                        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        containerLayout.setLayoutParams(params);

                        // Fixed 320x50 dp ad slot, converted to device pixels.
                        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(AppInfoUtils.dp2px(320),
                                AppInfoUtils.dp2px(50));

                        containerLayout.addView(currentAdView, adParams);

                        // The close button is added only when paid ad removal is enabled, and it
                        // starts hidden.
                        if (BannerAd.getInstance().isPay4AdEnabled()) {
                            containerLayout.addView(createCloseButton(activity));
                        }

                        // 进行置顶操作
                        containerLayout.bringToFront();
                        // AdStatistics turns position into the layout params that place the
                        // container on the content frame.
                        activity.addContentView(containerLayout, AdStatistics.getLayoutParams(position));
                    } else {
                        containerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null view with type 3 means the ad is drawn by the 360 builder itself.
                    if (adType == 3) {
                        if (adBuilder != null) {
                            if (adBuilder instanceof Ad360ViewBuilder) {
                                ((Ad360ViewBuilder) adBuilder).build360AdView();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Built once; later calls return the same view, so its size and icon follow the orientation at
     * first creation.
     */
    private TextView createCloseButton(Activity activity) {
        if (closeButton == null) {
            closeButton = new TextView(activity);
            closeButton.setVisibility(View.GONE);
            LogUtils.log("isTablet = " + DeviceState.isTablet());

            int height = AppInfoUtils.dp2px(50);
            int width = height;

            AppInfoUtils.setBackground(closeButton, R.Drawable.ic_close_ad);

            int margin = AppInfoUtils.dp2px(4);
            // Worked: if dp2px(50) is 150 px, a portrait phone gets 150 * 50 / 60 = 125 px width,
            // the vertical icon and no margin; tablets and landscape keep a 150 px square with a 4
            // dp left gap.
            if (App.get().isPortrait && !DeviceState.isTablet()) {
                width = AppInfoUtils.dp2px(50) * 50 / 60;
                AppInfoUtils.setBackground(closeButton, R.Drawable.ic_close_ad_v);
                margin = 0;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(margin, 0, 0, 0);
            closeButton.setLayoutParams(params);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("onClick showRemoveBanner");
                    PayBridge.showRemoveBanner();
                }
            });
        }
        return closeButton;
    }

    public void showCloseButton() {
        if (closeButton != null) {
            // The exposure event is sent on every call while the button exists, even if it is
            // already visible.
            UmengTracker.getInstance().sendEvent("637A2D2C65347CC1C042479171C272AB", "关闭广告按钮曝光");
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tears down only a container this class built; otherwise, for type 3, asks the 360 builder to
     * close its own ad.
     */
    public void removeAdView() {
        if (currentAdView != null && containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
            // The hidden, emptied container stays in the activity; clearing the field makes the
            // next showAdView build and attach a fresh one.
            containerLayout.removeAllViews();
            containerLayout.destroyDrawingCache();
            containerLayout = null;
        } else {
            if (adType == 3) {
                if (adBuilder != null) {
                    if (adBuilder instanceof Ad360ViewBuilder) {
                        ((Ad360ViewBuilder) adBuilder).close360AdView();
                    }
                }
            }
        }
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Takes effect on the next showAdView; an ad already shown is left as it is.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }
}
