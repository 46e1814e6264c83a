/*
 * Shows a fixed-size banner ad view in the main activity inside a horizontal wrapper, adding a
 * close button when paid ad removal is enabled. showBanner builds and attaches the wrapper on the
 * UI thread the first time, and after that only makes it visible. destroyBanner hides and empties
 * it, so the next showBanner builds a new one. The close button starts hidden and is toggled by
 * showCloseButton and hideCloseButton, and isPay4AdEnabled is also read by AdViewManager.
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
import com.jalnoren.util.PrefUtil;

/**
 * 横幅广告辅助类
 *
 */
public class BannerAd {

    /**
     * Non-null while a wrapper is attached; reset by destroyBanner.
     */
    private LinearLayout bannerLayout;

    /**
     * Built on first use and kept after destroyBanner.
     */
    private TextView closeButton;

    private static class InstanceHolder {
        private static final BannerAd instance = new BannerAd();
    }

    public static BannerAd getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null view does nothing beyond the log line.
     */
    public void showBanner(final View adView, final int position) {
        final Activity activity = App.get().mainActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("adview null ? " + (adView == null));
                if (adView != null) {
                    // Only the first view is attached; with a wrapper present, a new adView is
                    // ignored and the wrapper is just shown again.
                    if (bannerLayout == null) {
                        bannerLayout = new LinearLayout(activity);
                        bannerLayout.setOrientation(LinearLayout.HORIZONTAL);
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        bannerLayout.setLayoutParams(params);

                        // 320x50 dp slot, converted to pixels.
                        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(AppInfoUtils.dp2px(320),
                                AppInfoUtils.dp2px(50));

                        bannerLayout.addView(adView, adParams);

                        if (isPay4AdEnabled()) {
                            bannerLayout.addView(createCloseButton(activity));
                        }

                        // 进行置顶操作
                        bannerLayout.bringToFront();
                        // The wrapper goes into the activity's content frame at the spot
                        // AdStatistics derives from position.
                        activity.addContentView(bannerLayout, AdStatistics.getLayoutParams(position));
                    } else {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Touches the views directly rather than posting to the UI thread, so it must be called from
     * the UI thread.
     */
    public void destroyBanner() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
            bannerLayout.removeAllViews();
            bannerLayout.destroyDrawingCache();
            // The emptied wrapper stays in the activity, hidden; dropping the reference makes the
            // next showBanner attach a new one.
            bannerLayout = null;
        }
    }

    /**
     * Built once and reused, so size and icon follow the orientation at first creation.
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
            // Worked: with dp2px(50) = 150, a phone in portrait gets 150 * 50 / 60 = 125 px width,
            // the vertical icon and no margin; otherwise a 150 px square with a 4 dp left margin.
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
                    PayBridge.showRemoveBanner();
                }
            });
        }
        return closeButton;
    }

    public void showCloseButton() {
        if (closeButton != null) {
            // Sends the exposure event on each call, then shows the button.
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
     * Defaults to "1" when the preference is missing, so a missing value leaves the button enabled
     * as long as the pay plugin is present.
     */
    public boolean isPay4AdEnabled() {
        // Any stored value other than "1" turns the button off.
        return PayBridge.hasPayPlugin() && "1".equals(PrefUtil.getString("pay4ad_state", "1"));
    }
}
