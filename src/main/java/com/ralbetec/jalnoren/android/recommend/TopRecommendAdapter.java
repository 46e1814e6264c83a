package com.ralbetec.jalnoren.android.recommend;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The home tab's column pages, with their titles and the tab view of each (title and red dot).
 */
public class TopRecommendAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final ArrayList<Fragment> fragments;
    private final ArrayList<String> titles;

    public TopRecommendAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** The tab of the page: its title, and its red dot (hidden). */
    public View getTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_item_tab, null);
        ((TextView) view.findViewById(R.id.recommend_tv_tab_title)).setText(titles.get(position));
        return view;
    }
}
