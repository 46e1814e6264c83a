/*
 * Hosts the download screen as a two-tab pager with the video list at position 0 and the audio
 * list at position 1, inside MainFragment. On a fresh start it creates both child fragments and
 * keeps them in a list that the pager adapter serves from; after a restore it reattaches the
 * fragments that the child FragmentManager already holds. A page-change listener drives the tab
 * indicator while scrolling and snaps it once after a restore.
 */
package com.ralbetec.jalnoren.android.downloadmanager;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;
import com.ralbetec.jalnoren.core.service.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-tab pager with video at index 0 and audio at index 1. The audio list answers the manage
 * button as page 1, the video list as page 2 (ManageOperationEvent).
 */
public class VideoDownloadFragment extends BaseVisibilityFragment {

    private String[] tabTitles = new String[]{"视频", "音频"};
    private SectionsPagerAdapter pagerAdapter;
    /**
     * True only from a restore until the first page selection after it, when the indicator is
     * snapped and the flag is cleared.
     */
    private boolean isRestored;
    /**
     * Filled only on a fresh start; getItem reads from it, so it stays empty after a restore.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @BindView(R.id.download_tl_video_download)
    SlidingTabLayout tl_video_download;
    @BindView(R.id.download_vp_video_download)
    ViewPager vp_video_download;
    @BindView(R.id.download_top_divider)
    View top_divider;

    @Override
    protected int getLayoutId() {
        return R.layout.download_fragment_download;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * getParentFragment() is cast to MainFragment, so this fragment must be hosted as its child.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ((MainFragment) getParentFragment()).addOnVisibilityChangedListener(this);
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        tl_video_download.setupWithViewPager(vp_video_download);
        vp_video_download.setAdapter(pagerAdapter);

        isRestored = savedInstanceState != null;

        // On restore, instantiateItem for positions 0 and 1 makes FragmentPagerAdapter look up the
        // restored fragments by tag, so getItem is not needed for them.
        if (isRestored){
            pagerAdapter.instantiateItem(vp_video_download, 0);
            pagerAdapter.instantiateItem(vp_video_download, 1);
        } else {
            VideoDownloadVideoFragment videoFragment = new VideoDownloadVideoFragment();
            VideoDownloadAudioFragment audioFragment = new VideoDownloadAudioFragment();
            fragments.add(videoFragment);
            fragments.add(audioFragment);
        }
        tl_video_download.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
        vp_video_download.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the swipe: at position 0 with offset 0.5 it sits halfway
                // toward tab 1.
                tl_video_download.updateIndicator(position,positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // After a restore the first selected page sets the indicator to offset 0 on that
                // tab, then isRestored is cleared so later selections rely on onPageScrolled
                // alone.
                if (isRestored){
                    tl_video_download.updateIndicator(position,0);
                    isRestored = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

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
            // Positions past the two titles get a null title instead of an index error.
            return position < tabTitles.length ? tabTitles[position] : null;
        }
    }
}
