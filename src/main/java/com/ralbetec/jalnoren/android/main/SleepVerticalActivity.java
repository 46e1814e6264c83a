/*
 * Shows a full-screen sleep reminder whose night or day background comes from the sleep_time
 * extra, and keeps the matching SleepModeHelper mode running while the screen is open. The type
 * extra sets how keys behave and where unlocking leads. Type 1 takes every key; any other type
 * lets Back exit after a second press within two seconds. Only type 0 opens MainActivity after
 * unlock. A long press on the unlock text unlocks and marks the reminder as shown in
 * SettingManager, and SleepModeHelper.stop runs on unlock, on the double-Back exit and in
 * onDestroy.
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
import com.ralbetec.jalnoren.core.service.BaseActivity;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.util.RomUtil;
import com.ralbetec.jalnoren.core.util.StatusBarUtil;

public class SleepVerticalActivity extends BaseActivity {

    @BindView(R.id.main_rl_video_player_sleep_time)
    RelativeLayout rl_video_player_sleep_time;
    @BindView(R.id.main_tv_video_player_sleep_time_unlock)
    TextView tv_video_player_sleep_time_unlock;
    //0：解锁后打开主界面；1：屏蔽按键
    private int type;

    private long lastBackPressTime = 0;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        // Full-screen hides the status bar; the status bar color is then applied only on ROMs that
        // RomUtil does not flag as special.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!RomUtil.isSpecialRom()) {
            //设置沉浸式状态栏
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.common_black));
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        //隐藏标题栏
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_sleep;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        AnalysisManager.getInstance().recordEvent(this, "c013", "remindsleep_whenlaunchapp", "提醒次数");
        // A missing extra reads as 0, so by default keys work normally and unlocking opens
        // MainActivity.
        type = getIntent().getIntExtra("type", 0);
        // Only a sleep_time of exactly 1 selects night mode; any other value, absence included,
        // selects day mode.
        if (getIntent().getIntExtra("sleep_time", 0) == 1) {
            rl_video_player_sleep_time.setBackgroundResource(R.drawable.replaceable_drawable_main_sleep_night);
            SleepModeHelper.start(mContext, SleepModeHelper.SleepMode.SLEEP_NIGHT);
        } else {
            rl_video_player_sleep_time.setBackgroundResource(R.drawable.replaceable_drawable_main_sleep_day);
            SleepModeHelper.start(mContext, SleepModeHelper.SleepMode.SLEEP_DAY);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so the mode also ends when the screen closes by some
        // other path than unlock or the double-Back exit.
        SleepModeHelper.stop();
        super.onDestroy();
    }

    @Override
    public void releaseMedia() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (type) {
            case 1://屏蔽按键
                // super.onKeyDown is never called for type 1, and every key is taken as handled,
                // so no key, Back included, gets its default handling.
                handled = true;
                break;
            default:
                // For any type other than 1, the first Back press goes to the two-press exit and
                // returns true; held-key repeats and other keys go to the base class.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    handleBackPress();
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
        }
        return handled;
    }

    private void handleBackPress() {
        // The first press within the window only shows a toast and records its time; a second
        // press within 2000 ms exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, "再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // This exit is recorded as a failed unlock, unlike the long-press path.
            AnalysisManager.getInstance().recordEvent(this, "c013", "unlock_fail", "退出应用");
            SleepModeHelper.stop();
            finish();
        }
    }

    @OnLongClick(R.id.main_tv_video_player_sleep_time_unlock)
    boolean doUnLock() {
        AnalysisManager.getInstance().recordEvent(this, "c013", "unlock_success", "提醒次数");
        //标记已弹出
        SettingManager.getInstance().setSleepRemindShown(true);
        SleepModeHelper.stop();
        // Only type 0 opens MainActivity; every other type just finishes this screen.
        if (type == 0)
            startActivity(new Intent(mContext, MainActivity.class));
        finish();
        // Returning false leaves the long press unconsumed, so a click listener on the same view
        // may still run.
        return false;
    }
}
