/*
 * Hosts two download pages in a ViewPager tied to the activity's toolbar tabs, and drives the
 * toolbar header buttons and a storage usage bar. The child pages and this fragment talk over the
 * default EventBus. The manage button posts ManageOperationEvent with the stored page type and a
 * code of 1 or 2. A ManageStateEvent coming back sets the button's visibility and text, stores the
 * page type and refreshes the storage figures. Header buttons are set up each time the fragment
 * becomes visible, and successful video and audio downloads seen on the bus are reported to
 * analytics.
 */
package com.ralbetec.jalnoren.android.downloadmanager;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageOperationEvent;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageStateEvent;
import com.ralbetec.jalnoren.core.util.StorageUtil;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;
import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialogCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 下载管理主页面
 */
public class MainFragment extends BaseVisibilityFragment {

    @BindView(R.id.download_vp_video_download_cache)
     ViewPager vp_video_download_cache;
    @BindView(R.id.download_pb_memory)
     ProgressBar pb_memory;
    @BindView(R.id.download_tv_memory)
     TextView tv_memory;

    private SectionsPagerAdapter pagerAdapter;

    /**
     * Its length sets the adapter's page count, so it has to match the two fragments added in
     * initView.
     */
    private String[] tabTitles = {"自动缓存", "本地下载"};

    /**
     * getItem indexes this list by pager position. It is filled after setAdapter, at positions 0
     * and 1.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private TabLayout tabLayout;
    private TextView settingButton, manageButton;
    private TextView storageHint;

    /**
     * Page type from the last ManageStateEvent, sent back in each ManageOperationEvent; it is 0
     * until an event arrives.
     */
    private int pageType = 0;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_fragment_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registered in initView and unregistered in onDestroyView, so a recreated view registers
        // once again.
        registerEventBus();
        // These views come from the activity's toolbar, not from this layout. setupHeaderButtons
        // restyles them and sets their listeners each time this fragment becomes visible.
        settingButton = (TextView) activity.getToolbarLeftView();
        manageButton = (TextView) activity.getToolbarRightView();
        tabLayout = (TabLayout) activity.getToolbarTabLayout();
        storageHint = (TextView) activity.getToolbarTitleView();
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        tabLayout.setupWithViewPager(vp_video_download_cache);

        vp_video_download_cache.setAdapter(pagerAdapter);

        VideoCacheFragment videoCacheFragment = new VideoCacheFragment();
        VideoDownloadFragment videoDownloadFragment = new VideoDownloadFragment();
        fragments.add(videoCacheFragment);
        fragments.add(videoDownloadFragment);
    }

    /**
     * 注册event bus
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Uses the layout's selected position rather than the tab passed in. Position 0 is
                // the auto-cache page and 1 the local download page, matching tabTitles.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        AnalysisManager.getInstance().recordEvent(activity, "c009", "cache_page", "点击/切换头部自动缓存");
                        break;
                    case 1:
                        AnalysisManager.getInstance().recordEvent(activity, "c010", "download_page", "点击/切换头部本地下载");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Only becoming visible reapplies the header; becoming hidden leaves the toolbar as it is.
        if (visible) {
            setupHeaderButtons();
        }

    }

    /**
     * 适配pagertab
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from tabTitles, not from the fragments list.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the titles gets a null title.
            return position < tabTitles.length ? tabTitles[position] : null;
        }
    }

    /**
     * Each call replaces the click listeners on the toolbar views, so only the most recent set
     * acts. The title view is made invisible but still takes up space.
     */
    private void setupHeaderButtons() {
        if (storageHint != null) {
            storageHint.setVisibility(View.INVISIBLE);
        }
        if (settingButton != null) {
            // setCompoundDrawables draws nothing for a drawable with empty bounds, unlike the
            // WithIntrinsicBounds variant, so bounds are set here from the drawable's minimum
            // size.
            Drawable drawableRight = ContextCompat.getDrawable(activity, R.drawable.replaceable_drawable_setting);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            settingButton.setCompoundDrawables(drawableRight,
                    null, null, null);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalysisManager.getInstance().recordEvent(activity, "c006", "click_setting", "离线观看");
                    // Settings open only on onConfirm. Close, cancel and dismiss do nothing.
                    new NetTipDialog(activity, new NetTipDialogCallback() {
                        @Override
                        public void onConfirm() {

                            RouterManager.getInstance().build("/setting/main").navigation();
                        }

                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }, true, "输入答案，进入家长设置", "").show();
                }
            });
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        }
        if (manageButton != null) {
            // Clears any icons left on the right toolbar view; this button shows text only.
            manageButton.setCompoundDrawables(null, null, null, null);
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's text serves as its state. The 管理 (manage) text posts operation
                    // 1 and switches to 取消 (cancel); any other text posts 2 and switches back.
                    if (manageButton.getText().toString().equals("管理")) {
                        switch (tabLayout.getSelectedTabPosition()) {
                            case 0:
                                AnalysisManager.getInstance().recordEvent(activity, "c009", "cache_page", "点击头部删除按钮");
                                break;
                            case 1:
                                AnalysisManager.getInstance().recordEvent(activity, "c010", "download_page", "点击头部删除按钮");
                                break;
                        }
                        // Sends the page type from the last ManageStateEvent, so a click before
                        // any such event sends page type 0.
                        EventBus.getDefault().post(new ManageOperationEvent(pageType, 1));
                        manageButton.setText("取消");
                    } else {
                        EventBus.getDefault().post(new ManageOperationEvent(pageType, 2));
                        manageButton.setText("管理");
                    }
                }
            });
        }
    }

    /**
     * 下载成功后上报下载统计
     */
    @Subscribe
    public void onEventMainThread(DownloadEvent downloadEvent) {
        // Both checks need a non-null info and the SUCCESS state. Video is split by video type 1
        // or 2, and any other type records nothing. Audio is recorded with no further split.
        DownloadInfo downloadInfo = downloadEvent.downloadInfo;
        if (downloadInfo != null &&
                downloadInfo.getType() == DownloadInfo.Type.VIDEO &&
                downloadInfo.getState() == DownloadTask.State.SUCCESS) {
            switch (downloadInfo.getVideoType()) {
                case 1:
                    // The label joins the source ID and the name with no separator; for example,
                    // ID 12 and name Song give 12Song.
                    AnalysisManager.getInstance().recordEvent(activity, "p012", "song_download", downloadInfo.getSourceId() + downloadInfo.getVideoName());
                    break;
                case 2:
                    AnalysisManager.getInstance().recordEvent(activity, "p012", "animation_download", downloadInfo.getSourceId() + downloadInfo.getVideoName());
                    break;
            }

        }
        if (downloadInfo != null &&
                downloadInfo.getType() == DownloadInfo.Type.AUDIO &&
                downloadInfo.getState() == DownloadTask.State.SUCCESS) {
            AnalysisManager.getInstance().recordEvent(activity, "p012", "audio_download", downloadInfo.getAudioId() + downloadInfo.getAudioName());

        }
    }

    @Subscribe
    public void onEventStateThread(ManageStateEvent event) {
        // Storage figures refresh on every state event, before the button is updated.
        updateMemoryInfo();
        // Operation 0 hides the manage button, 1 shows it as manage, and 2 shows it as cancel. Any
        // other value leaves the button as it is and only updates the page type.
        switch (event.getOperation()) {
            case 0:
                manageButton.setVisibility(View.GONE);
                break;
            case 1:
                manageButton.setVisibility(View.VISIBLE);
                manageButton.setText("管理");
                break;
            case 2:
                manageButton.setVisibility(View.VISIBLE);
                manageButton.setText("取消");
                break;
        }
        pageType = event.getPageType();
    }

    /**
     * freePercent is truncated by integer division. For example, 30 GB free of 64 GB gives 3000 /
     * 64 = 46, so the bar shows 54, while the text shows about 34 GB used and 30 GB free.
     */
    private void updateMemoryInfo() {
        long freeMemory = StorageUtil.getAvailableSize();
        long totalMemory = StorageUtil.getTotalSize();
        int freePercent = 0;

        // A zero or negative total leaves freePercent at 0, which avoids dividing by zero and
        // makes the bar read full.
        if (totalMemory > 0) {
            freePercent = (int) (freeMemory * 100 / totalMemory);
        }
        pb_memory.setProgress(100 - freePercent);
        tv_memory.setText("已用" + Formatter.formatFileSize(activity, totalMemory - freeMemory)
                + " / 剩余" + Formatter.formatFileSize(activity, freeMemory));

    }
}
