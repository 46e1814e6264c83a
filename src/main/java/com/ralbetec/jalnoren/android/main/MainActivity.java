/*
 * Hosts the main screen: a pager with swiping turned off, driven by a bottom TabLayout whose
 * custom tab views carry their own selected state. initData requests permissions, keeps the
 * navigation bar hidden, registers for EventBus, sets up video config and the download module,
 * loads app config, and then builds the tabs. initListeners keeps each tab's selected look, an
 * analytics event and the pager page in step on each tab change. Download state changes arrive as
 * DownloadEvent and become video or audio download count reports. The EventBus registration in
 * initData is paired with the unregister call in onDestroy.
 */
package com.ralbetec.jalnoren.android.main;

import io.reactivex.functions.Consumer;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalnoren.aiolos.AiolosAgent;
import com.ralbetec.jalnoren.android.audio.MediaNotificationManager;
import com.ralbetec.jalnoren.android.audio.util.AudioDownloadCounter;
import com.ralbetec.jalnoren.android.audio.util.AudioPlayerHelper;
import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.videoplay.util.VideoPlayerHelper;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.BaseActivity;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.downloadmanager.AudioDownloadCountBean;
import com.ralbetec.jalnoren.core.service.module.config.AppConfigLoader;
import com.ralbetec.jalnoren.core.service.module.download.DownloadModule;
import com.ralbetec.jalnoren.core.service.module.notice.NoticeManager;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.video.VideoConfig;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadCountBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadCounter;
import com.ralbetec.jalnoren.core.service.video.VideoItemDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadPolicyStore;
import com.ralbetec.jalnoren.core.util.NetworkUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    @BindView(R.id.main_viewPager)
    CustomViewPager mainViewPager;
    @BindView(R.id.main_bottom_tab_layout)
    TabLayout mainTabLayout;
    private MainAdapter pagerAdapter;
    /**
     * Titles and icons are indexed by tab position and need at least pagerAdapter.getCount()
     * entries each, since the loop in initData reads both arrays at every index.
     */
    private String[] tabTitles = new String[]{"首页", "离线观看"};
    private int[] tabIcons = new int[]{R.drawable.main_recommend_icon_selector, R.drawable.main_download_icon_selector};

    /**
     * Epoch milliseconds of the last Back press that showed the exit toast; starting at 0 makes
     * the first press always pass the two-second check.
     */
    private long lastBackPressTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_main;
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    //隐藏虚拟按键
    protected void hideSystemUi() {
        // Immersive sticky mode needs API 19; on older versions nothing happens and the navigation
        // bar stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runtime permission requests exist only from API 23; on older versions permissions are
        // granted at install, so the request is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //隐藏虚拟按键
        hideSystemUi();
        //隐藏虚拟按键改变监听器
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            // The system can clear the hide-navigation flag on user interaction, so the flags are
            // set again on every visibility change to keep the screen immersive.
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //隐藏虚拟按键
                hideSystemUi();
            }
        });
        //注册EventBus
        EventBus.getDefault().register(this);
        //初始化视频设置
        initVideo();
        //初始化下载
        initDownload();

        // The notice is shown only if a connection exists when initData runs; without one it is
        // skipped for this creation of the screen.
        if (NetworkUtil.isConnected(this)) {
            NoticeManager.getInstance().show(mContext, getSupportFragmentManager());
        }
        //获取app配置
        AppConfigLoader.getInstance().load();

        // Swiping is turned off, so the page changes only when code sets the current item or a tab
        // is selected.
        mainViewPager.setPagingEnabled(false);
        pagerAdapter = new MainAdapter(getSupportFragmentManager());
        mainViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager makes one tab per adapter page, so getTabAt(i) holds a tab for every
        // index the loop below visits.
        mainTabLayout.setupWithViewPager(mainViewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = mainTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.main_item_activity_main_tab);
            // Only tab 0 is marked selected here, to match the pager's starting page; later
            // changes are handled by the listener in initListeners.
            if (i == 0) {
                tab.getCustomView().findViewById(R.id.main_tab_item).setSelected(true);
            }
            ((ImageView) tab.getCustomView().findViewById(R.id.main_tab_icon)).setImageResource(tabIcons[i]);
            ((TextView) tab.getCustomView().findViewById(R.id.main_tab_title)).setText(tabTitles[i]);
        }
    }

    @TargetApi(23)
    void requestPermissions(String... permissions) {
        // request emits a single Boolean for the whole set, true only when every requested
        // permission was granted.
        new RxPermissions(MainActivity.this)
                .request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        onPermissionResult(granted);
                    }

                    public void onPermissionResult(Boolean granted) throws Exception {

                    }
                });
    }

    private void initVideo() {
        VideoConfig.init();
    }

    private void initDownload() {
        //初始化下载
        DownloadModule.getInstance().init(MainActivity.this, getSupportFragmentManager());
    }

    @Override
    protected void initListeners() {
        mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection records an analytics event labelled with that tab's title; a
                // position other than 0 or 1 records nothing but still moves the pager.
                switch (tab.getPosition()) {
                    case 0:
                        AnalysisManager.getInstance().recordEvent(MainActivity.this, "c011", "navigation_bar", "首页");
                        break;
                    case 1:
                        AnalysisManager.getInstance().recordEvent(MainActivity.this, "c011", "navigation_bar", "离线观看");
                        break;
                }
                // The selected look is set on the item inside the custom view, because that layout
                // draws the selector; onTabUnselected clears it again.
                tab.getCustomView().findViewById(R.id.main_tab_item).setSelected(true);
                mainViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.main_tab_item).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void releaseMedia() {
        //释放视频播放器
        VideoPlayerHelper.stopPlayback();
        // Each player is stopped before it is released, the video player first and then the audio
        // player.
        VideoPlayerHelper.releasePlayer();
        //释放音频播放器
        AudioPlayerHelper.stopPlayback();
        AudioPlayerHelper.releasePlayer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so later getIntent calls see this launch's extras
        // rather than the first intent's.
        setIntent(intent);
        String origin = intent.getStringExtra("origin");
        // Only an origin extra equal to video_play switches pages; any other new intent leaves the
        // current page as it is.
        if ("video_play".equals(origin)) {
            //如果从视频播放选集过来
            TabLayout.Tab tab = mainTabLayout.getTabAt(0);
            if (tab != null) {
                tab.getCustomView().findViewById(R.id.main_tab_item).setSelected(false);
            }
            //选中离线观看
            mainViewPager.setCurrentItem(1);
        }
    }

    @Subscribe
    public void onEventMainThread(DownloadEvent event) {
        // Events without downloadInfo are ignored. Each handled state makes one count bean;
        // WAITING is reported with true as the second argument, SUCCESS and FAILURE with false,
        // and other states report nothing.
        if (event.downloadInfo != null) {
            //视频统计
            if (event.downloadInfo.getType() == DownloadInfo.Type.VIDEO) {
                // The source id must be a decimal integer string; otherwise Integer.valueOf throws
                // NumberFormatException out of this handler.
                int id = Integer.valueOf(event.downloadInfo.getSourceId());
                String rate = event.downloadInfo.getVideoDefinition();
                VideoItemDownloadPolicyBean videoItemDownloadPolicyBean
                        = VideoDownloadPolicyStore.getPolicy(id);
                // Video counts are made only for items that have a stored download policy; without
                // one the event passes without a report.
                if (videoItemDownloadPolicyBean != null) {
                    String downloadPolicyId = videoItemDownloadPolicyBean.getDownloadPolicyId();
                    // The time is sent as the decimal string of the current epoch milliseconds.
                    String time = System.currentTimeMillis() + "";
                    // The third bean argument is 1 only for SUCCESS; WAITING and FAILURE both pass
                    // 0 and differ only in the flag given to report.
                    switch (event.downloadInfo.getState()) {
                        case WAITING:
                            //下载等待时,入库
                            VideoDownloadCounter.report(new VideoDownloadCountBean(0, id, 0, time, rate, downloadPolicyId), true);
                            break;
                        case SUCCESS:
                            //下载成功,上传服务器
                            VideoDownloadCounter.report(new VideoDownloadCountBean(0, id, 1, time, rate, downloadPolicyId), false);
                            break;
                        case FAILURE:
                            //下载失败,上传服务器
                            VideoDownloadCounter.report(new VideoDownloadCountBean(0, id, 0, time, rate, downloadPolicyId), false);
                            break;
                        default:
                            break;
                    }
                }
            } else if (event.downloadInfo.getType() == DownloadInfo.Type.AUDIO) {
                //音频统计
                String time = System.currentTimeMillis() + "";
                int id = Integer.parseInt(event.downloadInfo.getAudioId());
                String rate = event.downloadInfo.getAudioRateKey();
                int albumId = (int) event.downloadInfo.getAudioAlbumId();
                String policyId = event.downloadInfo.getAudioPolicyId();
                // Unlike video, audio needs no stored policy lookup: the policy id comes straight
                // from the download info, and the second bean argument is 1 only on SUCCESS.
                switch (event.downloadInfo.getState()) {
                    case WAITING:
                        //下载等待时,入库
                        AudioDownloadCounter.report(new AudioDownloadCountBean(id, 0, albumId, time, rate, policyId, 1), true);
                        break;
                    case SUCCESS:
                        //下载成功,上传服务器
                        AudioDownloadCounter.report(new AudioDownloadCountBean(id, 1, albumId, time, rate, policyId, 1), false);
                        break;
                    case FAILURE:
                        //下载失败,上传服务器
                        AudioDownloadCounter.report(new AudioDownloadCountBean(id, 0, albumId, time, rate, policyId, 1), false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down of a held Back key runs the exit logic; auto-repeat
                // events go to the base class.
                if (event.getRepeatCount() == 0) {
                    exitOnBackPress();
                    handled = true;
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private void exitOnBackPress() {
        // Example: a press at 10000 ms after one at 9000 ms is 1000 ms apart, so the app exits; a
        // press at 12500 ms is 3500 ms apart, so the toast shows again and the time is reset.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, "再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The agent is told about the exit before finish closes the screen.
            AiolosAgent.getInstance().onExit();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        MediaNotificationManager.sendExitCommand(this);
    }
}
