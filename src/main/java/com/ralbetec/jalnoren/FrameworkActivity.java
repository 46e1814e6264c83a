/*
 * Adds device and lifecycle handling on top of EngineActivity. onCreate registers this instance as
 * App's main activity, fixes orientation and the volume stream, and keeps the screen on for
 * non-tablets. It also schedules a storage-permission check two seconds later unless the splash is
 * skipped, then either runs the DRM check or shows the root view. On tablets, the system
 * screen-off timeout is set to five minutes while resumed, and the saved user value is restored on
 * pause. Screen and phone-state broadcasts are forwarded to overridable hooks until finish() or
 * onDestroy() unregisters the receivers.
 */
package com.ralbetec.jalnoren;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.jalnoren.app.App;
import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.plugin.BannerBridge;
import com.jalnoren.plugin.HuaweiDrmBridge;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.PermissionUtil;
import com.jalnoren.util.PrefUtil;

/**
 * 基础Activity，仅仅初始化游戏框架，不内置广告
 */
public class FrameworkActivity extends EngineActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that addLog and SplashAct see a live game screen from here on.
        setMainActivity();
        // 设置Activity
        App.get().attachActivity(this);
        //设置屏幕方向
        fixOrientation();
        // 音量键调整媒体音量
        setVolumeStream();

        // 非平板时保持屏幕常亮
        if (!DeviceState.isTablet()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // 如果不需要跳过闪屏（即加载SDK）
        if (!App.get().skipSplash) {
            // 发送消息，2000毫秒后执行
            permissionHandler.sendMessageDelayed(new Message(), 2000);
        }

        // 如果是华为DRM则首先进行鉴权，否则直接设置视图（即设置游戏）
        if (App.get().prefs.getBoolean("IS_HUAWEI_DRM", false)) {
            // On this path setRootView is not called by onCreate.
            HuaweiDrmBridge.checkHuaweiDrm();
        } else {
            setRootView();
        }

        // Registered last. Both finish() and onDestroy() unregister, and each unregister nulls its
        // field so the second call does nothing.
        registerReceivers();
    }

    @Override
    public void init() {
        super.init();
        // Runs after super.init() has built the layout.
        hideSystemUi();
    }

    /**
     * 设置当前Activity
     */
    private void setMainActivity() {
        App.get().mainActivity = this;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus comes back after dialogs or the notification shade, so the bars are hidden again
        // here.
        if (hasFocus) {hideSystemUi();}
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so App's mainActivity points at this visible instance even if it
        // had been cleared.
        App.get().mainActivity = this;
        hideSystemUi();

        //设置一下无操作大概5分钟的时间自动锁屏
        if (DeviceState.isTablet()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        // The user's timeout is saved before being overwritten, so onPause can
                        // restore it. For example, 30000 ms is saved, and 300000 ms is applied
                        // until pause. From Android M on, this happens only with write-settings
                        // access.
                        int userTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                        PrefUtil.saveInt("USER_TIMEOUT", userTimeout);//保存一下系统默认的配置
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5 * 60 * 1000);//设置5分钟手机自动锁屏并关闭手机屏幕背光
                    }
                } else {
                    int userTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                    PrefUtil.saveInt("USER_TIMEOUT", userTimeout);//保存一下系统默认的配置
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5 * 60 * 1000);//设置5分钟手机自动锁屏并关闭手机屏幕背光
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Called on every resume.
        BannerBridge.addGameBanner();
    }

    @Override
    protected void onPause() {
        //离开游戏时恢复保存的系统锁屏时间
        if (DeviceState.isTablet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(FrameworkActivity.this)) {
                    // Restores the saved value. If nothing was saved, the default of 5*60*1000
                    // leaves the five-minute timeout in place.
                    int userTimeout = PrefUtil.getInt("USER_TIMEOUT", 5 * 60 * 1000);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, userTimeout);
                }
            } else {
                int userTimeout = PrefUtil.getInt("USER_TIMEOUT", 5 * 60 * 1000);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, userTimeout);
            }
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregistering here as well as in finish() covers a destroy that did not pass through
     * finish().
     */
    @Override
    protected void onDestroy() {
        //取消屏幕监听以及来电监听
        unregisterReceivers();
        // the storage prompt still pending goes with the screen
        permissionHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void finish() {
        //取消屏幕监听以及来电监听
        unregisterReceivers();

        super.finish();
    }

    /**
     * 隐藏系统栏（沉浸式全屏）
     */
    private void hideSystemUi() {
        //去除底部虚拟键
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The LAYOUT_* flags lay content out as if the bars were hidden. IMMERSIVE_STICKY lets
            // a swipe reveal the bars briefly before they hide again. Below KitKat nothing is
            // changed.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   //隐藏导航栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN    //全屏展示
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    /**
     * 设置屏幕方向
     */
    private void fixOrientation() {
        // Forces landscape only when forceLandscape is set and orientationFixed is not.
        if (!App.get().orientationFixed && App.get().forceLandscape) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 设置音量控制
     */
    private void setVolumeStream() {
        //绑定音量键为媒体音量
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is examined. An empty result array, as after a cancelled request,
        // reports nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 授权成功
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendPermissionResult(requestCode, "是");
            }
            // 授权失败
            else {
                sendPermissionResult(requestCode, "否");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 如果用户选择不再提示则记录日志
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        LogUtils.logErrorWithTag("Permission", permissions[0] + "权限被禁止");
                    }
                }
            }
        }
    }

    /**
     * 发送授权结果
     */
    private void sendPermissionResult(int requestCode, String result) {
        // Only code 8453, the storage request from permissionHandler, is sent to analytics with
        // the 是/否 result. Other codes are ignored.
        switch (requestCode) {
            // 文件权限
            case 8453:
                UmengTracker.getInstance().sendEvent("b90b858468b548539acc0079a9f7f269", result);
                break;
        }
    }

    /**
     * 注册屏幕监听
     */
    private void registerScreenReceiver() {
        //注册监听屏幕变化
        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOnFilter.setPriority(65520);
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.setPriority(65521);
        IntentFilter userFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        userFilter.setPriority(65522);
        // One receiver object is registered three times, once per filter. A single
        // unregisterReceiver call removes all three registrations.
        registerReceiver(screenReceiver, screenOnFilter);
        registerReceiver(screenReceiver, screenOffFilter);
        registerReceiver(screenReceiver, userFilter);
    }

    /**
     * 取消屏幕监听
     */
    private void unregisterScreenReceiver() {
        // Nulling the field makes a repeat call a no-op. Unregistering a receiver that is not
        // registered would throw IllegalArgumentException.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * 注册电话状态监听
     */
    private void registerPhoneReceiver() {
        // Skips registration once the receiver has been unregistered and cleared.
        if (phoneReceiver != null) {
            IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneReceiver, intentFilter);
        }
    }

    /**
     * 取消电话状态监听
     */
    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {

        registerScreenReceiver();

        registerPhoneReceiver();
    }

    /**
     * 取消注册广播
     */
    private void unregisterReceivers() {
        unregisterScreenReceiver();
        unregisterPhoneReceiver();
    }


    /**
     * 权限请求码
     */
    private final int permissionRequestCode = 10;
    /**
     * 用于检查权限的Handler
     */
    private Handler   permissionHandler     = new Handler() {
        // Runs on the main thread two seconds after onCreate. It asks for storage access with code
        // 8453 only when that access is not already granted.
        public void handleMessage(Message msg) {
            // 如果没有文件权限
            if (!PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 申请文件权限
                PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 8453);
            }
        }
    };

    /****************** 监听电话状态变化 *************************************/
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            doReceivePhone(context, intent);
        }

        public void doReceivePhone(Context context, Intent intent) {
            // Any other action reaching this receiver is ignored.
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {return;}
            // 获取电话管理器
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the current call state from TelephonyManager rather than from the intent
            // extras. Any unlisted state calls no hook.
            switch (telephonyManager.getCallState()) {
                // 空闲
                case TelephonyManager.CALL_STATE_IDLE: {
                    onCallIdle();
                    break;
                }
                // 接通
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    onCallOffHook();
                    break;
                }
                // 响铃
                case TelephonyManager.CALL_STATE_RINGING: {
                    onCallRinging();
                    break;
                }
            }
        }
    };
    /****************** 屏幕状态监听 *************************************/
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //屏幕打开
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenOn();
                //屏幕关闭
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff();
                //屏幕解锁
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Unlock is passed on only while this window has focus, so an unlock with another
                // screen on top does not reach onUserPresent.
                if (hasWindowFocus()) {
                    onUserPresent();
                }
            }
        }
    };
}
