/*
 * Gives each column page its column data and two ways to open the video player. initView reads the
 * column bean stored under "column-bean" in the fragment arguments, falling back to an empty bean,
 * and then calls the subclass's initViews. startVideoPlayWithTag and startVideoPlay each fill a
 * Bundle with play parameters and route it to "/videoplay/main".
 */
package com.ralbetec.jalnoren.android.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralbetec.jalnoren.android.recommend.column.ColumnBean;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.mvp.BaseView;
import com.ralbetec.jalnoren.core.service.BaseFragment;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;

public abstract class BaseColumnFragment<P  extends BasePresenter<V>, V extends BaseView> extends BaseFragment<P, V> {
    /**
     * Set only in initView. It stays null until then, so getColumnBean() is only reliable from
     * initViews onward.
     */
    private ColumnBean columnBean;

    public ColumnBean getColumnBean() {
        return columnBean;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            columnBean = args.getParcelable("column-bean");
        }
        // Falls back to an empty bean, so getColumnBean() is never null once initView has run,
        // even when no arguments were given.
        if(columnBean == null){
            columnBean=new ColumnBean();
        }
        // Runs after columnBean is set, so subclass setup can already read getColumnBean().
        initViews(view, savedInstanceState);
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    /**
     * Records a "c001" analytics event before routing. When albumName contains the fixed marker
     * substring, it sets "blue_filter" to true. The toast is shown only if the blue-filter setting
     * is still off. "can_play_next" is always false.
     */
    protected void startVideoPlayWithTag(String page, String tag, int columnId, int topicId, String albumName, int no) {
        AnalysisManager.getInstance().recordEvent(activity, "c001", "home_page", tag);
        Bundle bundle = new Bundle(16);
        bundle.putString("page", page);
        bundle.putBoolean("is_off_line_page", false);
        bundle.putString("tag", tag);
        bundle.putInt("column_id",columnId);
        bundle.putInt("topic_id", topicId);
        bundle.putString("album_name", albumName);
        if (!TextUtils.isEmpty(albumName) && albumName.contains("哄睡")) {
            bundle.putBoolean("blue_filter", true);
            if (!SettingManager.getInstance().isBlueFilterOpened()) {
                ToastUtil.show(activity, "防蓝光模式，帮助更好睡眠", 1);
            }
        }
        bundle.putInt("no", no);
        bundle.putBoolean("can_play_next", false);
        RouterManager.getInstance().build("/videoplay/main")
                .with(bundle)
                .navigation();
    }

    /**
     * Same route and base keys as startVideoPlayWithTag, but it records no event and sends no
     * "tag", "no" or "blue_filter" entries.
     */
    protected void startVideoPlay(String page, int columnId, int topicId, String albumName) {
        Bundle bundle = new Bundle(16);
        bundle.putString("page", page);
        bundle.putBoolean("is_off_line_page", false);
        bundle.putInt("topic_id", topicId);
        bundle.putInt("column_id", columnId);
        bundle.putString("album_name", albumName);
        bundle.putBoolean("can_play_next", false);
        RouterManager.getInstance().build("/videoplay/main").with(bundle).navigation();
    }
}
