/*
 * Shows a full-screen lock once the watch-time limit is reached, and plays watch-time audio from
 * initData until destroy, unlock or exit. The "type" extra picks the behaviour: 1 blocks every
 * key, while other values need a double back press within two seconds to exit. A long press on the
 * unlock text resets the watch-time type to 0 and, for type 0, opens the main screen.
 */
package com.ralbetec.jalnoren.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnLongClick;

import com.ralbetec.jalnoren.android.videoplay.util.SleepModeHelper;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.util.RomUtil;
import com.ralbetec.jalnoren.core.util.StatusBarUtil;

public class WatchTimeVerticalActivity extends com.ralbetec.jalnoren.core.service.BaseActivity {

    @BindView(R.id.main_rl_video_player_watch_time)
    RelativeLayout rl_video_player_watch_time;
    @BindView(R.id.main_tv_video_player_watch_time_unlock)
    TextView tv_video_player_watch_time_unlock;

    /**
     * Read from the "type" extra and defaults to 0 when absent.
     */
    private int watchType;
    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        // Applied after super.setupWindow so the base window setup cannot undo full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!RomUtil.isSpecialRom()) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.common_black));
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_watch_time;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        watchType = getIntent().getIntExtra("type", 0);
        SleepModeHelper.start(mContext, SleepModeHelper.SleepMode.WATCH_TIME_AUDIO);
    }

    @Override
    protected void onDestroy() {
        SleepModeHelper.stop();
        super.onDestroy();
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true without calling super, so no key, back included, gets its default handling.
        if (1 == watchType) {
            return true;//屏蔽按键
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                handleBackPress();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBackPress() {
        // A second press within 2000 ms exits; with a press at 0 and another at 2001 ms, the toast
        // shows again instead.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, "再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AnalysisManager.getInstance().recordEvent(this, "c013", "unlock_fail", "退出应用");
            SleepModeHelper.stop();
            finish();
        }
    }

    @OnLongClick(R.id.main_tv_video_player_watch_time_unlock)
    boolean doUnLock() {
        //重置为不限制模式
        SettingManager.getInstance().setWatchTimeType(0);
        SleepModeHelper.stop();
        // Only type 0 opens the main screen; other types just finish back to whatever lies
        // beneath.
        if (watchType == 0) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }
        finish();
        // Returning false leaves the long click unconsumed.
        return false;
    }

}
