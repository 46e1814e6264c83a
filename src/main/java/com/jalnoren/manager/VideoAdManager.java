/*
 * Runs a full-screen native video ad overlay. show builds a touch-blocking mask holding a dimmed
 * background, a clickable default image, a video view and a close button, then asks ad plugins to
 * fill it; close tears it down and reports back. Plugins are found by class name in PluginManager
 * and driven by reflection, so an absent plugin is skipped without error. show chooses Admob alone
 * or Admob plus Vungle from a readiness check and stores the choice in adType, which close reads
 * to pick what to remove. Several flags feed isBlocking, which reports whether an ad is active or
 * restricted.
 */
package com.jalnoren.manager;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;
import com.jalnoren.config.R;
import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.ReflectUtil;
import com.jalnoren.widgets.BBAdVideoView;

/**
 * 原生视频广告
 *
 */
public class VideoAdManager {

    public class VisibilityState {
        public final static int HIDDEN = 0;
        public final static int SHOWN = 1;
    }

    /**
     * Codes stored in adType; show sets only ADMOB or VUNGLE, and close branches on VUNGLE, ADMOB
     * and BAIDU, treating any other value like NONE.
     */
    public class AdType {
        public final static int NONE = 0;
        public final static int LOOPME = 1;
        public final static int ADMOB = 2;
        public final static int VUNGLE = 3;
        public final static int BAIDU = 4;
    }

    /**
     * Set only through setAdShowing; one of the inputs to isBlocking.
     */
    private boolean adShowing = false;      // 广告是否正在显示
    private boolean closeRequested = false; // 关闭广告是否被请求
    /**
     * Not reset by close, so it keeps the last show's choice until the next show.
     */
    private int adType;                    // 广告类型
    private String adTypeName;             // 广告类型名称
    private boolean vungleReady = false;    // Vungle广告是否已经准备就绪
    /**
     * Set through setShownNative; also makes isBlocking true.
     */
    private boolean shownNative = false;    // 本地广告展示状态

    /**
     * Mask added to the activity by buildLayout; removeFromParent detaches it.
     */
    private RelativeLayout rootLayout;      // 蒙版根布局
    /**
     * Set each time the default image layer is built; removeFromParent takes non-null as a sign
     * that the overlay exists.
     */
    private ImageView defaultImage;        // 默认背景图
    /**
     * Taken at show and compared in close to report the display time.
     */
    private long startTime;                   // 广告开始时间（ms）

    private static class InstanceHolder {
        private static final VideoAdManager instance = new VideoAdManager();
    }

    private VideoAdManager() {
    }

    public static VideoAdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void release() {

    }

    /** 展示广告视频 */
    public void show() {
        // Recorded even when the metadata type is not native and no overlay appears.
        startTime = System.currentTimeMillis();     // 记录广告的展示时间
        // Readiness is only checked in Unity builds; close() clears it, so it feeds isBlocking
        // only while the ad shows.
        if (App.get().isUnity) {            // 如果是Unity则检测Vungle剪辑是否就绪
            vungleReady = checkVungleReady();
        }
        App.get().mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read on every show; only the value "native" builds the overlay, and any other
                // value shows nothing.
                adTypeName = App.get().metaData.getString("and_google_ad_type");
                if ("native".equals(adTypeName)) {
                    // 蒙版层（默认图、视频和关闭按钮），close()从父容器中移除它
                    buildLayout();
                    // Admob is always asked first; when Vungle is ready it is shown as well, and
                    // adType becomes VUNGLE so that close removes both.
                    showAdmob();
                    adType = AdType.ADMOB;                          // 广告类型为Admob
                    if (vungleReady) {
                        adType = AdType.VUNGLE;                     // 广告类型为Vungle
                        showVungle();
                    }
                    try {
                        UmengTracker.getInstance().sendEvent("5847f8c394aa4fdd84fbe54162d7667a", "native");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** 检测Vungle剪辑是否就绪 */
    private boolean checkVungleReady() {
        LifecycleComponent plugin = PluginManager.getInstance().getPlugin("com.jalnoren.plugin.vungle.PluginVungle");
        if (plugin != null) {
            try {
                // A null or non-Boolean result throws inside the try and ends in false, as does a
                // missing plugin.
                return (Boolean) ReflectUtil.invokeMethod(plugin, "isVunglePrepare", new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /** 关闭广告视频 */
    public void close() {
        // Taken before teardown so the reported duration does not include it.
        long endTime = System.currentTimeMillis();
        // Vungle removes both plugins' videos and the mask, Admob removes its video and the mask,
        // Baidu only its plugin video, and any other type only the mask.
        if (adType == AdType.VUNGLE) {
            removeVungle();
            removeAdmob();
            removeFromParent();
        }
        else if (adType == AdType.ADMOB) {
            removeAdmob();
            removeFromParent();
        }
        else if (adType == AdType.BAIDU) {
            removeBaiduAd();
        } else {
            removeFromParent();
        }
        vungleReady = false;

        try {
            // The close callback carries "0" as its value; Unity gets it directly, and elsewhere
            // it is posted under the given key.
            NativeEventSender.sendNotificationWithValue("CLOSE_AD_CALLBACK", "GLOBAL_CLOSE_AD_CALLBACK", "0");
            UmengTracker.getInstance().sendEvent("27e075a557a6457db28a707a188ee387", "native");
            // Example: shown at 10,000 ms and closed at 13,500 ms sends "3500"; with no earlier
            // show, startTime is 0 and the value is the full clock time.
            long showDuration = endTime - startTime;
            UmengTracker.getInstance().sendEvent("e444ba9d833545d9a828cb53f1464a01", showDuration + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 构建布局 */
    private void buildLayout() {
        // The mask is already in the activity when children are added; add order sets the stack,
        // with the background at the bottom and the close button on top.
        rootLayout = createMaskLayout();
        RelativeLayout backgroundLayout = createBackgroundLayout();
        // This local is the image's container, not the defaultImage field, which
        // createDefaultImageLayout sets itself.
        RelativeLayout defaultImage = createDefaultImageLayout();
        BBAdVideoView videoView = createVideoView();
        RelativeLayout closeButton = createCloseButton();
        rootLayout.addView(backgroundLayout);
        rootLayout.addView(defaultImage);
        rootLayout.addView(videoView);
        rootLayout.addView(closeButton);
    }

    /** 展示 admob */
    private void showAdmob() {
        showPluginNativeAd("com.jalnoren.plugin.admob.PluginAdmob");
    }

    private void showVungle() {
        try {
            // 获取 插件 Vungle对象. 显示Vungle广告
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.vungle.PluginVungle");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "showVungle", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[com.jalnoren.plugin.vungle.PluginVungle]showVungle() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /** 移除 vungle */
    private void removeVungle() {
        removePluginVideo("com.jalnoren.plugin.vungle.PluginVungle");
    }

    /** 展示 loopme */
    private void showLoopme() {
        showPluginNativeAd("com.jalnoren.plugin.loopme.PluginLoopme");
    }

    /** 移除 loopme */
    private void removeLoopme() {
        removePluginVideo("com.jalnoren.plugin.loopme.PluginLoopme");
    }

    /** 移除 admob */
    private void removeAdmob() {
        removePluginVideo("com.jalnoren.plugin.admob.PluginAdmob");
    }


    /** 从父容器中移除 */
    private void removeFromParent() {
        // rootLayout must still have a parent here; after removal it is not re-added.
        if (defaultImage != null) {
            ((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
        }
    }

    /** 移除百度推广 */
    private void removeBaiduAd() {
        removePluginVideo("com.jalnoren.plugin.baiduad.PluginBaiduAd");
    }

    /** 显示百度推广 */
    private void showBaiduAd() {
        showPluginNativeAd("com.jalnoren.plugin.baiduad.PluginBaiduAd");
    }

    /** 创建蒙版层 */
    public RelativeLayout createMaskLayout () {
        RelativeLayout maskLayout = new RelativeLayout(App.get().mainActivity);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Returning true consumes every touch, so nothing below the overlay gets input while it is
        // shown.
        maskLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Attached to the activity at once, before buildLayout adds its children.
        App.get().mainActivity.addContentView(maskLayout, maskParams);
        return maskLayout;
    }

    /** 创建背景层 */
    public RelativeLayout createBackgroundLayout() {
        RelativeLayout backgroundLayout = new RelativeLayout(App.get().mainActivity);
        backgroundLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        backgroundLayout.setBackgroundColor(Color.BLACK);
        // Unity builds dim the game more, at 0.9 alpha, than other builds at 0.6.
        if (!App.get().isUnity) {
            backgroundLayout.setAlpha(0.6f);
        } else {
            backgroundLayout.setAlpha(0.9f);
        }
        return backgroundLayout;
    }

    /** 创建视频播放层 */
    public BBAdVideoView createVideoView() {
        BBAdVideoView videoView = new BBAdVideoView(App.get().mainActivity);
        // Sized from the app's video dimensions and centred, like the default image layer.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(App.get().videoWidth, App.get().videoHeight);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoParams);

        return videoView;
    }

    /** 创建关闭按钮 */
    public RelativeLayout createCloseButton() {
        RelativeLayout closeButton = new RelativeLayout(App.get().mainActivity);
        int buttonWidth;
        // Width is in the app's layout units, 25 in portrait and 6 in landscape; the button is
        // square.
        if (App.get().isPortrait) {
            buttonWidth = 25 * App.get().unitWidth;
        } else {
            buttonWidth = 6 * App.get().unitWidth;
        }
        float marginRight;
        float marginTop;
        if (App.get().isUnity && App.get().isPortrait) {
            marginRight = 15 * App.get().unitWidth;
            // Worked: with screenHeight 1920, videoHeight 1000, unitHeight 10 and a 250 px button,
            // marginTop = 960 - 455 - 250 = 255, so the button's bottom edge sits 505 px from the
            // top.
            marginTop = App.get().screenHeight / 2 - (App.get().videoHeight - 9 * App.get().unitHeight) / 2 - buttonWidth;
        } else {
            // skipMarginOffset keeps fixed margins; otherwise the app's X and Y offsets are added
            // to them.
            if (App.get().skipMarginOffset) {
                marginRight = 8 * App.get().unitWidth;
                marginTop = 5 * App.get().unitWidth;
            } else {
                marginRight = 8 * App.get().unitWidth + App.get().marginOffsetX;
                marginTop = 6 * App.get().unitWidth + App.get().marginOffsetY;
            }
        }
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);            // 朝右
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The button is aligned right, so marginRight is measured from the right edge.
        closeParams.rightMargin = (int)(marginRight);
        // Float margins are truncated to whole pixels.
        closeParams.topMargin = (int)(marginTop);

        closeButton.setBackgroundResource(R.Drawable.use_ad_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the singleton, so the click closes the ad that show opened.
                getInstance().close();
            }
        });

        closeButton.setLayoutParams(closeParams);
        return closeButton;
    }

    /** 报告本地广告展示 */
    public void reportNativeShown() {
        UmengTracker.getInstance().sendEvent("2cc1fc63a1814ae4ad5b6a8eee7f1df2", "native");
    }

    /** 创建背景图层 */
    public RelativeLayout createDefaultImageLayout() {
        // Worked: videoWidth 1280 and unitWidth 10 give 1200 px width; the height loses 10 height
        // units in landscape and 15 in portrait.
        int width = App.get().videoWidth - App.get().unitWidth * 8;
        int height = App.get().videoHeight - App.get().unitHeight * 10;
        defaultImage = new ImageView(App.get().mainActivity);
        if (!App.get().isPortrait) {
            defaultImage.setBackgroundResource(R.Drawable.video_ad_default_a005);
        } else {
            defaultImage.setBackgroundResource(R.Drawable.video_ad_default_a005_vertical); // 向 image 中填充内容, 竖屏
            height = App.get().videoHeight - App.get().unitHeight * 15;
        }
        RelativeLayout container = new RelativeLayout(App.get().mainActivity);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (!App.get().isPortrait) {         //横屏
            // In landscape the image stops 10 units short of the container's bottom.
            imageParams.bottomMargin = App.get().unitHeight * 10;
        }
        defaultImage.setLayoutParams(imageParams);
        container.addView(defaultImage);
        container.setLayoutParams(containerParams);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A new web view plugin instance is made on each tap and asked to open the
                    // recommendation link; the report is sent only if that call does not throw.
                    Object plugin = ReflectUtil.newInstance("com.jalnoren.plugin.webview.PluginWebView");
                    ReflectUtil.invokeMethod(plugin, "openLink", new Object[]{"", "com.ralbetec.jalnoren.recommendInter", "", "", 1});
                    getInstance().reportNativeShown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return container;
    }

    /** 设置关闭请求状态 */
    public void setCloseRequested() {
        closeRequested = true;
    }

    /** 设置本地广告展示状态 */
    public void setShownNative(boolean shownNative) {
        this.shownNative = shownNative;
    }

    /** 设置广告状态 */
    public void setAdShowing(boolean adShowing) {
        this.adShowing = adShowing;
    }

    /** 是否正在显示广告 */
    public boolean isBlocking() {
        // True while ads are restricted, Vungle is ready, a native ad was shown or adShowing is
        // set; close resets only vungleReady, so the other two flags stay as callers last set
        // them.
        return DeviceState.isAdRestricted() || vungleReady || shownNative || adShowing;
    }

    /** 展示插件原生广告 */
    private void showPluginNativeAd(String pluginClassName) {
        // 插件不存在则不做任何事
        try {
            // A class name with no registered plugin gives null, and nothing happens.
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get(pluginClassName);
            if (plugin != null) {
                try {
                    // The plugin needs a no-argument showNativeAdImage method; a missing method or
                    // a throw inside it is printed and ignored.
                    ReflectUtil.invokeMethod(plugin, "showNativeAdImage", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[" + pluginClassName + "]showNativeAdImage() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /** 移除插件广告视频 */
    private void removePluginVideo(String pluginClassName) {
        // 插件不存在则不做任何事
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get(pluginClassName);
            if (plugin != null) {
                try {
                    // Same contract with removeAdVideo, which each plugin removal goes through.
                    ReflectUtil.invokeMethod(plugin, "removeAdVideo", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[" + pluginClassName + "]removeAdVideo() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }
}
