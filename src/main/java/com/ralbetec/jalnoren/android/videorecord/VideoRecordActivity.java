/*
 * Shows recently played items on two pages, video and audio, under a sliding tab strip, and relays
 * the toolbar's manage button to those pages over the EventBus. The activity registers on the bus
 * in initData and unregisters in onDestroy. A press of the button posts a RecordActionEvent for
 * currentTab, with 1 to enter editing or 2 to leave it, and flips the button's text. The pages
 * answer with RecordStateEvent, which sets the button's visibility and text and updates
 * currentTab.
 */
package com.ralbetec.jalnoren.android.videorecord;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ralbetec.jalnoren.android.videorecord.event.RecordActionEvent;
import com.ralbetec.jalnoren.android.videorecord.event.RecordStateEvent;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.BaseActivity;
import com.ralbetec.jalnoren.core.service.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频最近播放
 */

public class VideoRecordActivity extends BaseActivity {

    private TextView backView, recentTitleView, manageView;
    /**
     * Both the page count and the page titles come from this array, so it must stay in step with
     * the fragments list.
     */
    private String[] tabTitles = new String[]{"视频", "音频"};
    @BindView(R.id.tl_video_audio_record)
    SlidingTabLayout tl_video_audio_record;
    @BindView(R.id.vp_video_audio)
    ViewPager vp_video_audio;
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Filled only on a fresh start; getItem reads from it by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The tab that the next manage action is addressed to; only RecordStateEvent changes it, and
     * page swipes do not.
     */
    private int currentTab = 0;
    /**
     * True after a restore until the first page selection, when the indicator is reset.
     */
    private boolean restored;

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity_record;
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen has no presenter.
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered first, so RecordStateEvents from the pages reach this activity.
        registerEventBus();
        initViews();
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        tl_video_audio_record.setupWithViewPager(vp_video_audio);
        vp_video_audio.setAdapter(pagerAdapter);
        restored = savedInstanceState != null;
        if (restored) {
            // After a restore the fragment manager still holds the pages.
            // FragmentPagerAdapter.instantiateItem looks each one up by tag and calls getItem only
            // if it is missing, so the fragments list stays empty here.
            pagerAdapter.instantiateItem(vp_video_audio, 0);
            pagerAdapter.instantiateItem(vp_video_audio, 1);
        } else {
            // Fresh start: the list order fixes the pages, with video at 0 and audio at 1.
            VideoRecordVideoFragment videoFragment = new VideoRecordVideoFragment();
            VideoRecordAudioFragment audioFragment = new VideoRecordAudioFragment();
            fragments.add(videoFragment);
            fragments.add(audioFragment);
        }

        tl_video_audio_record.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        vp_video_audio.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The custom tab strip follows the swipe offset; for example, halfway from page 0
                // to page 1 passes 0 and 0.5.
                tl_video_audio_record.updateIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // After a restore, snap the indicator once to the selected page with no offset,
                // then clear the flag so later selections rely on onPageScrolled.
                if (restored) {
                    tl_video_audio_record.updateIndicator(position, 0);
                    restored = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void registerEventBus() {
        EventBus.getDefault().register(VideoRecordActivity.this);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(VideoRecordActivity.this);
    }

    private void initViews() {
        // The toolbar views come from BaseActivity and may be null, so each is set up only if
        // present.
        backView = (TextView) getToolbarLeftView();
        recentTitleView = (TextView) getToolbarTitleView();
        manageView = (TextView) getToolbarRightView();
        if (backView != null) {
            Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.replaceable_drawable_back);
            // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is used.
            backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
            backView.setCompoundDrawables(backDrawable, null, null, null);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (recentTitleView != null) {
            recentTitleView.setText("最近播放");
        }

        if (manageView != null) {
            manageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button text holds the mode. "管理" means not editing, so a press posts 1
                    // and shows "取消"; otherwise the press posts 2 and shows "管理".
                    if (manageView.getText().toString().equals("管理")) {//1进入编辑 2退出编辑
                        EventBus.getDefault().post(new RecordActionEvent(currentTab, 1));
                        manageView.setText("取消");
                    } else {
                        EventBus.getDefault().post(new RecordActionEvent(currentTab, 2));
                        manageView.setText("管理");
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEventStateThread(RecordStateEvent event) {
        // 0 hides the button, 1 shows it as "管理" and 2 shows it as "取消"; any other value leaves
        // the button as it is but still takes the tab.
        switch (event.getState()) {
            case 0:
                manageView.setVisibility(View.GONE);
                break;
            case 1:
                manageView.setVisibility(View.VISIBLE);
                manageView.setText("管理");
                break;
            case 2:
                manageView.setVisibility(View.VISIBLE);
                manageView.setText("取消");
                break;
            default:
                break;
        }
        // Stored after the button update, so later presses address the tab that sent this event.
        currentTab = event.getTab();
    }

    /**
     * Serves pages from the fragments list and their two titles from tabTitles.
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
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions get no title instead of an exception.
            return position < tabTitles.length ? tabTitles[position] : null;
        }
    }
}
