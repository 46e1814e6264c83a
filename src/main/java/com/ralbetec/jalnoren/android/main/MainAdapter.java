package com.ralbetec.jalnoren.android.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralbetec.jalnoren.android.downloadmanager.MainFragment;
import com.ralbetec.jalnoren.android.recommend.TopRecommendFragment;

/**
 * The main screen's two pages, in the order of its bottom tabs: home (the columns) and offline
 * viewing (caches and downloads).
 */
public class MainAdapter extends FragmentPagerAdapter {

    public MainAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new TopRecommendFragment() : new MainFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
