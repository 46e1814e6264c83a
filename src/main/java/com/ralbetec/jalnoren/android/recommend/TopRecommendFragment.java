/*
 * Hosts the home page's column tabs. loadData asks the column presenter for the list. showColumns
 * builds one child page per column and wires the pages to a ViewPager and a SlidingTabLayout. Each
 * page gets its bean under "column-bean" and this fragment as its target. Selecting a tab moves
 * the pager, logs a switch event (except the first time) and clears that column's red badge.
 * setupToolbar styles the activity's toolbar views on init and on every resume.
 */
package com.ralbetec.jalnoren.android.recommend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ralbetec.jalnoren.android.recommend.album.AlbumFragment;
import com.ralbetec.jalnoren.android.recommend.audio.AudioFragment;
import com.ralbetec.jalnoren.android.recommend.column.ColumnBean;
import com.ralbetec.jalnoren.android.recommend.column.ColumnContract;
import com.ralbetec.jalnoren.android.recommend.column.ColumnPresenter;
import com.ralbetec.jalnoren.android.recommend.redhint.RedHintManager;
import com.ralbetec.jalnoren.android.recommend.recommend.RecommendFragment;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.BaseFragment;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.widget.SlidingTabLayout;
import com.ralbetec.jalnoren.core.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class TopRecommendFragment extends BaseFragment implements ColumnContract.View<List<ColumnBean>> {

    @BindView(R.id.recommend_top_tab_layout)
    SlidingTabLayout recommendTopTabLayout;
    @BindView(R.id.recommend_top_viewpager)
    ViewPager recommendTopViewpager;

    /**
     * The list last passed to showColumns. The tab listener indexes it by tab position, so it
     * relies on showColumns having run first.
     */
    private List<ColumnBean> columns;
    private TextView historyView;
    private TextView titleView;
    private TextView searchView;
    /**
     * The four toolbar views come from the host activity and may be null; setupToolbar checks each
     * one before touching it.
     */
    private TabLayout tabLayout;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    // column ID -> page index
    private SparseIntArray columnPositions = new SparseIntArray();
    /**
     * Keeps the first tab selection this listener sees out of the analytics. It is cleared on that
     * first call and stays false afterwards.
     */
    private boolean isInitialTab = true;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to createColumnPresenter, so a subclass can supply a different column
        // presenter by overriding that single method.
        return createColumnPresenter();
    }

    protected ColumnContract.Presenter<List<ColumnBean>> createColumnPresenter() {
        return new ColumnPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recommend_fragment_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        historyView = (TextView) activity.getToolbarLeftView();
        titleView = (TextView) activity.getToolbarTitleView();
        searchView = (TextView) activity.getToolbarRightView();
        tabLayout = (TabLayout) activity.getToolbarTabLayout();
        // Only the tab titles are restored, and buildSwitchTabParam reads them. showColumns later
        // clears and refills the same list.
        if(savedInstanceState != null){
            titles = savedInstanceState.getStringArrayList("title");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("title",titles);
    }

    @Override
    protected void initListener() {
        // This listener keeps the tab selection in step with swipes. The second listener below
        // moves the sliding indicator along with the scroll offset.
        recommendTopViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(recommendTopTabLayout));
        recommendTopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(!isInitialTab) {
                    AnalysisManager.getInstance().recordEvent(activity,"c002", "menu_switch", buildSwitchTabParam(tab.getPosition()));
                }
                isInitialTab = false;
                recommendTopViewpager.setCurrentItem(tab.getPosition());
                // The badge is marked read once per column ID. Hiding it relies on the custom tab
                // view that showColumns installed.
                if (!RedHintManager.getInstance().isRead(columns.get(tab.getPosition()).getID())) {
                    RedHintManager.getInstance().markRead(columns.get(tab.getPosition()).getID());
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        customView.findViewById(R.id.recommend_iv_tab_red).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        recommendTopViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                recommendTopTabLayout.updateIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The toolbar is first configured here, once the listeners are set; onFragmentResume
        // repeats it.
        setupToolbar();
    }

    /**
     * Example: position 2 with titles [A, B, C] gives the fixed prefix followed by "C". Any
     * missing or empty title list yields "". The position must be below titles.size().
     */
    private String buildSwitchTabParam(int position) {
        if(titles != null && titles.size() > 0){
            return "切换到"+titles.get(position);
        }else{
            return "";
        }
    }

    @Override
    public void loadData() {
        ((ColumnContract.Presenter) presenter).loadColumns(true);
    }

    @Override
    public void showColumns(List<ColumnBean> columns) {
        // Rebuilds all state from the new list. Clearing the three collections first keeps index i
        // the same across columns, titles, fragments and columnPositions.
        this.columns = columns;
        columnPositions.clear();
        fragments.clear();
        titles.clear();
        for (int i = 0; i < columns.size(); i++) {
            ColumnBean columnBean = columns.get(i);
            // SparseIntArray.append falls back to put when a key is not larger than the last one.
            // So if two columns share an ID, the later index wins.
            columnPositions.append(columnBean.getID(), i);
            titles.add(columnBean.getName());
            // Flag precedence: isRecommend is checked first, so a column with both flags set gets
            // a RecommendFragment. Any column with neither flag gets an AlbumFragment.
            if (columnBean.getIsRecommend() == 1) {
                RecommendFragment fragment = new RecommendFragment();
                Bundle args = new Bundle();
                args.putParcelable("column-bean", columnBean);
                fragment.setArguments(args);
                fragment.setTargetFragment(this, 0);
                fragments.add(fragment);
            } else if (columnBean.getIsAudioColumn() == 1) {
                AudioFragment fragment = new AudioFragment();
                Bundle args = new Bundle();
                args.putParcelable("column-bean", columnBean);
                fragment.setArguments(args);
                fragment.setTargetFragment(this, 0);
                fragments.add(fragment);
            } else {
                AlbumFragment fragment = new AlbumFragment();
                Bundle args = new Bundle();
                args.putParcelable("column-bean", columnBean);
                fragment.setArguments(args);
                fragment.setTargetFragment(this, 0);
                fragments.add(fragment);
            }
        }
        // Example: 5 columns give scrollable tabs with the last one half visible; 4 or fewer give
        // fixed, evenly spread tabs.
        if (fragments.size() > 4) {
            recommendTopTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            recommendTopTabLayout.setLastTabVisibleRatio(0.5f);
        } else {
            recommendTopTabLayout.setTabMode(TabLayout.MODE_FIXED);
            recommendTopTabLayout.setLastTabVisibleRatio(0);
        }
        // The limit equals the page count, so once created, every column page stays attached
        // instead of being torn down when swiped away.
        recommendTopViewpager.setOffscreenPageLimit(fragments.size());
        TopRecommendAdapter adapter = new TopRecommendAdapter(getContext(), getFragmentManager(), fragments, titles);
        recommendTopViewpager.setAdapter(adapter);
        // Creates one tab per adapter page, so the tab count matches fragments and columns. The
        // loop below swaps each tab for the adapter's custom view.
        recommendTopTabLayout.setupWithViewPager(recommendTopViewpager);
        for (int i = 0; i < recommendTopTabLayout.getTabCount(); i++) {
            View view = adapter.getTabView(i);
            ImageView redHint = view.findViewById(R.id.recommend_iv_tab_red);
            // The badge is shown only when the column asks for a first-time hint and its ID is not
            // yet marked read; otherwise it keeps the layout's default visibility.
            if (columns.get(i).getIsRedHint4First() == 1) {
                if (!RedHintManager.getInstance().isRead(columns.get(i).getID())) {
                    redHint.setVisibility(View.VISIBLE);
                }
            }
            recommendTopTabLayout.getTabAt(i).setCustomView(view);
        }
    }

    /**
     * Unknown IDs fall back to page 0, because SparseIntArray.get returns 0 for a missing key.
     */
    public void selectColumn(int columnId) {
        recommendTopViewpager.setCurrentItem(columnPositions.get(columnId));
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Re-applied on every resume, since the toolbar views belong to the activity and are
        // shared.
        setupToolbar();
    }

    private void setupToolbar() {
        if (tabLayout != null) {
            // INVISIBLE rather than GONE, so the tab layout keeps its space in the toolbar.
            tabLayout.setVisibility(View.INVISIBLE);
        }
        if (historyView != null) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.replaceable_drawable_history);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            historyView.setCompoundDrawables(drawable, null, null, null);
            historyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalysisManager.getInstance().recordEvent(activity,"c001", "home_page", "最近播放");
                    RouterManager.getInstance().build("/videorecord/main").navigation();
                }
            });
        }
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.replaceable_drawable_toolbar_title);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        }
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
            // The text is cleared so the search view shows only its icon.
            searchView.setText("");
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.replaceable_drawable_search);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchView.setCompoundDrawables(drawable, null, null, null);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalysisManager.getInstance().recordEvent(activity,"c001", "home_page", "搜索");
                    // The event is recorded whether or not the device is online; the search screen
                    // opens only when a connection exists.
                    if(!NetworkUtil.isConnected(activity)){
                        ToastUtil.show(activity, activity.getString(R.string.common_no_net));
                    }else{
                        RouterManager.getInstance().build("/search/main").navigation();
                    }
                }
            });
        }
    }
}
