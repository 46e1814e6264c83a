/*
 * Builds the game screen as a black LinearLayout that holds the GL surface, with optional image
 * frames on either side. When logging is on and the splash is not skipped, it also lays a
 * resizable log panel over that screen. init() assembles contentLayout, and setRootView() then
 * shows it directly or wraps it under the panel, so init() must run first. Key presses become Lua
 * global events posted to the GL thread. addLog() sorts lines into two buffers by tag and
 * refreshes the panel on the UI thread through App's mainActivity, which onDestroy clears.
 */
package com.ralbetec.jalnoren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.res.R;
import com.jalnoren.cocos2dx.BBCocos2dxActivity;
import com.jalnoren.util.FileUtil;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * 引擎Activity
 */
public class EngineActivity extends BBCocos2dxActivity {
    /** 日志View */
    private View                                  logView             = null;
    /** 整个游戏的布局（包括边框和游戏界面） */
    private LinearLayout                          contentLayout;

    /** 友盟日志 */
    private StringBuffer                          umengLog            = new StringBuffer();
    /** 广告日志 */
    private StringBuffer                          adLog               = new StringBuffer();
    /** 当前日志 */
    private StringBuffer                          currentLog;
    /** 日志ScrollView */
    public ScrollView                             mScrollView;
    /** 日志TextView */
    public TextView                               mTvContent;
    /** 切换日志模式（即切换窗口大小） */
    private Button                                switchButton;
    /** 切换广告平台 */
    private Button                                changeButton;
    /** 日志暂停 */
    private Button                                pauseButton;
    /** 清除日志 */
    private Button                                cleanButton;
    /** 窗口缩放比例 */
    private float                                 scaleFactor         = 1.0f / 3;
    /** 暂停标记 */
    public boolean                                isPause             = false;
    /** 当前显示的日志（友盟或广告） */
    public boolean                                isUmeng             = true;
    /** 按钮长度 */
    private int                                   buttonWidth;
    /** 按钮高度 */
    private int                                   buttonHeight;
    /** 按钮字体大小 */
    private float                                 buttonTextSize;
    /** 引擎键盘响应 */
    private int                                   keyCode;

    /**
     * Stores the launch flag on App. It also writes App's channel into the engine's user defaults
     * through CallNative under BB_CHANNEL_ID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Test", "onCreate");

        // SplashAct hands its launch extras on to this activity, so the flag read here is the one
        // the game was launched with.
        App.get().isFromWonderland = getIntent().getBooleanExtra("IS_FROM_WONDERLAND", false);

        // 保存渠道ID
        CallNative.setUserDefault("BB_CHANNEL_ID", App.get().channel);
    }

    @Override
    protected void onStop() {
        // The stop notice is posted before super.onStop(), while onStart posts its start notice
        // only after super.onStart().
        CallNative.postNotification("APP_ON_STOP");
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CallNative.postNotification("APP_ON_START");
        Log.e("Test", "Call APP_ON_START");
    }

    @Override
    protected void onDestroy() {
        Log.e("Test", "onDestroy");
        // Clearing mainActivity makes addLog stop refreshing the panel, because it only
        // refreshes while mainActivity is non-null.
        clearMainActivity();
        super.onDestroy();
    }

    /**
     * 日志模式下显示日志面板，否则直接显示游戏布局
     */
    public void setRootView() {
        // The panel needs both conditions. With skipSplash set, logView stays null, and addLog
        // checks for that before refreshing. On either branch, contentLayout must already have
        // been built by init().
        if (App.get().logEnabled && !App.get().skipSplash) {
            setupLogPanel();
        } else {
            setContentView(contentLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setFocus asks for focus on the GL surface only when it lacks focus, so this is cheap to
        // repeat on every resume.
        setFocus();
    }

    /**
     * Adds children in display order: the opening frame, the GL view, then the matching closing
     * frame. Side frames take priority: sideFrameWidth > 0 gives a horizontal row (left, game,
     * right). Otherwise frameHeight > 0 gives a vertical column (top, game, bottom). With neither
     * set, only the GL view is added and the orientation stays at LinearLayout's default.
     */
    @Override
    public void init() {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(params);
        contentLayout.setBackgroundColor(Color.BLACK);

        if (App.get().sideFrameWidth > 0) {
            //左右边框
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            //左边框
            addLeftFrame(contentLayout);

        } else if (App.get().frameHeight > 0) {
            //上下边框
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            //上边框
            addTopFrame(contentLayout);
        }

        //游戏界面
        addGLView(contentLayout);

        // Uses the same test as above, so the closing frame always matches the opening one.
        if (App.get().sideFrameWidth > 0) {
            //右边框
            addRightFrame(contentLayout);
        } else if (App.get().frameHeight > 0) {
            //下边框
            addBottomFrame(contentLayout);
        }
    }

    /**
     * 上方图片
     *
     * @param contentLayout 父布局
     */
    private void addTopFrame(LinearLayout contentLayout) {
        // Top and bottom frames are frameWidth by frameHeight pixels.
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(App.get().frameWidth, App.get().frameHeight);
        String filePath = "frame/frame_top.png";
        // Prefers the copy under res/ in the assets. If assets contain res/frame/frame_top.png,
        // that path is opened; otherwise frame/frame_top.png at the asset root is tried.
        if (FileUtil.assetExists(App.get().getApplicationContext(), "res/" + filePath)) {
            filePath = "res/" + filePath;
        }
        contentLayout.addView(createFrameImage(filePath, frameParams));
    }

    /**
     * 下方图片
     *
     * @param contentLayout 父布局
     */
    private void addBottomFrame(LinearLayout contentLayout) {
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(App.get().frameWidth, App.get().frameHeight);
        String filePath = "frame/frame_bottom.png";
        // Uses the same res/ preference as addTopFrame.
        if (FileUtil.assetExists(App.get().getApplicationContext(), "res/" + filePath)) {
            filePath = "res/" + filePath;
        }
        contentLayout.addView(createFrameImage(filePath, frameParams));
    }

    /**
     * 左边图片
     *
     * @param contentLayout 父布局
     */
    private void addLeftFrame(LinearLayout contentLayout) {
        // Side frames are sideFrameWidth by sideFrameHeight, and sideFrameHeight is the same
        // height addGLView gives the game area.
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(App.get().sideFrameWidth,
                App.get().sideFrameHeight);
        String filePath = "frame/frame_left.png";
        // Uses the same res/ preference as addTopFrame.
        if (FileUtil.assetExists(App.get().getApplicationContext(), "res/" + filePath)) {
            filePath = "res/" + filePath;
        }
        contentLayout.addView(createFrameImage(filePath, frameParams));
    }

    /**
     * 右边图片
     *
     * @param contentLayout 父布局
     */
    private void addRightFrame(LinearLayout contentLayout) {
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(App.get().sideFrameWidth,
                App.get().sideFrameHeight);
        String filePath = "frame/frame_right.png";
        // Uses the same res/ preference as addTopFrame.
        if (FileUtil.assetExists(App.get().getApplicationContext(), "res/" + filePath)) {
            filePath = "res/" + filePath;
        }
        contentLayout.addView(createFrameImage(filePath, frameParams));
    }

    /**
     * 创建FrameImage
     *
     * @param filePath         图片路径
     * @param frameParams ImageView布局参数
     */
    private ImageView createFrameImage(String filePath, LinearLayout.LayoutParams frameParams) {
        ImageView imageView = new ImageView(this);
        // The black background is what shows when no bitmap is set.
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(frameParams);
        // All four callers pass a non-empty path, so loading is always attempted.
        if (!TextUtils.isEmpty(filePath)) {
            // FIT_XY stretches the bitmap to the exact frame size without keeping its aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            try {
                // If open() throws, the error is only logged and a plain black frame is returned.
                // If decodeStream cannot decode the data it returns null, and the view shows no
                // image.
                InputStream is = getAssets().open(filePath);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                LogUtils.logThrowable(e);
            }
        }
        return imageView;
    }

    /**
     * 按键抬起
     */
    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        // The keyCode field is shared with onKeyDown and holds the last key seen. Enter is
        // remapped so that Enter and the D-pad centre raise the same Lua event. For example,
        // KEYCODE_ENTER (66) becomes DPAD_CENTER (23), giving GLOBAL_EVENT_KEY_UP_23.
        this.keyCode = keyCode;
        // 回车键按确认键处理
        if (this.keyCode == KeyEvent.KEYCODE_ENTER) {
            this.keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }
        // The event string is built now and captured as final. This way the GL-thread runnable
        // never reads the keyCode field, which a later key event may already have overwritten.
        final String luaEvent = "GLOBAL_EVENT_KEY_UP_" + this.keyCode;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // 在cocos线程执行
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_global_event_handler", luaEvent);
            }
        };
        // Posting moves the Lua call onto the GL thread, so the handler runs after this method has
        // returned.
        runOnGLThread(runnable);
        // super receives the untouched parameter, not the remapped field, so the platform still
        // sees Enter as Enter.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 按键响应方法
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Uses the same remapping and field use as onKeyUp, with the KEY_DOWN prefix. Auto-repeat
        // calls this again for each repeat, so each one posts another event.
        this.keyCode = keyCode;

        // 回车键按确认键处理
        if (this.keyCode == KeyEvent.KEYCODE_ENTER) {
            this.keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }

        final String luaEvent = "GLOBAL_EVENT_KEY_DOWN_" + this.keyCode;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // 在cocos线程执行
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_global_event_handler", luaEvent);
            }
        };
        runOnGLThread(runnable);
        // As in onKeyUp, the original keyCode parameter is passed on.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * 加入GLView
     *
     * @param contentLayout 父布局
     */
    private void addGLView(LinearLayout contentLayout) {

        // The game container reuses the frame sizes: frameWidth wide and sideFrameHeight tall.
        LinearLayout.LayoutParams surfaceViewParms = new LinearLayout.LayoutParams(App.get().frameWidth,
                App.get().sideFrameHeight);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(surfaceViewParms);

        // Assigns the base-class field, which setFocus reads later.
        mGLSurfaceView = onCreateView();

        // Arguments are red, green, blue, alpha, depth and stencil bits. Emulators get RGBA 8888
        // with a 16-bit depth buffer and no stencil. Devices get RGB 565 without alpha, a 16-bit
        // depth buffer and an 8-bit stencil.
        if (isAndroidEmulator()) {
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // use RGBA_8888 format.
        } else {
            mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        }

        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());

        frameLayout.addView(mGLSurfaceView);
        contentLayout.addView(frameLayout);
    }

    private void clearMainActivity() {
        // addLog and SplashAct test App's mainActivity for null, so after this neither treats the
        // screen as live.
        App.get().mainActivity = null;
    }

    public void setFocus() {
        // Does nothing before addGLView has created the view.
        if (mGLSurfaceView != null && !mGLSurfaceView.hasFocus()) {
            mGLSurfaceView.requestFocus();
        }
    }

    /**
     * 设置日志面板
     */
    private void setupLogPanel() {
        // The panel always opens on umengLog. initLogView must run before the bind calls, because
        // it looks up the buttons and computes the sizes they apply.
        currentLog = umengLog;
        initLogView();
        bindSwitchButton();
        bindChangeButton();
        bindPauseButton();
        bindCleanButton();
    }

    /**
     * 初始化日志视图
     */
    private void initLogView() {
        // The null check means a second call reuses the existing panel instead of inflating
        // another one and replacing the content view again.
        if (logView == null) {
            // 日志面板
            logView = View.inflate(this, R.layout.item_log, null);
            mScrollView = logView.findViewById(R.id.sv_content);
            mTvContent = logView.findViewById(R.id.tv_content);
            switchButton = logView.findViewById(R.id.btn_switch);

            changeButton = logView.findViewById(R.id.btn_change);
            pauseButton = logView.findViewById(R.id.btn_pause);
            cleanButton = logView.findViewById(R.id.btn_clean);

            // 按钮长度设为横向分辩率的16分之1
            buttonWidth = App.get().screenWidth / 16;
            // 按钮高度为长度的四分之三
            buttonHeight = buttonWidth / 4 * 3;
            // 按钮字体大小为高度的四分之一
            buttonTextSize = buttonHeight / 4;

            // Sizes use integer steps. With screenWidth 1920: buttonWidth = 120, buttonHeight =
            // 120/4*3 = 90, and text size = 90/4 = 22 (integer division before the float store).
            // The panel starts at one third of the screen, for example 640x360 on 1920x1080.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (App.get().screenWidth * scaleFactor), (int) (App
                    .get().screenHeight * scaleFactor));

            // RelativeLayout draws children in the order they are added. contentLayout therefore
            // sits underneath, and logView sits above it in the top-left corner, since it has no
            // positioning rules.
            RelativeLayout relativeLayout = new RelativeLayout(this);
            // 游戏放在底层
            relativeLayout.addView(contentLayout);
            logView.setLayoutParams(relativeLayoutParams);
            // 将日志View放在最上层
            relativeLayout.addView(logView);
            // 设置Activity
            setContentView(relativeLayout);
        }
    }

    /**
     * 绑定切换按钮
     */
    private void bindSwitchButton() {
        configureButton(switchButton);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                swichBtnAction();
            }
        });

    }

    /**
     * 绑定更改按钮
     */
    private void bindChangeButton() {
        configureButton(changeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the visible buffer and relabels the button. The text is redrawn at once,
                // even while paused, because pausing only affects addLog.
                isUmeng = !isUmeng;
                changeButton.setText(isUmeng ? "友盟" : "广告");
                if (isUmeng) {
                    currentLog = umengLog;
                } else {
                    currentLog = adLog;
                }
                refreshLogText();
            }
        });
    }

    /**
     * 绑定暂停按钮
     */
    private void bindPauseButton() {
        configureButton(pauseButton);
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing only stops addLog from refreshing. Lines keep accumulating in both
                // buffers and appear with the next refresh.
                isPause = !isPause;
                pauseButton.setText(isPause ? "继续" : "暂停");
            }
        });
    }

    /**
     * 绑定清除按钮
     */
    private void bindCleanButton() {
        configureButton(cleanButton);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empties only the buffer currently shown; the other buffer keeps its lines.
                currentLog.delete(0, currentLog.length());
                refreshLogText();
            }
        });
    }

    private void configureButton(Button button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        params.width = buttonWidth;
        params.height = buttonHeight;
        button.setLayoutParams(params);
        // COMPLEX_UNIT_PX applies the size as raw pixels, so the text scales with screen width
        // rather than with display density.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    }

    /**
     * 添加日志
     *
     * @param tag 标识
     * @param log 日志
     */
    public void addLog(String tag, String log) {
        // Lines are appended whenever logging is enabled, even before any panel exists.
        if (App.get().logEnabled) {
            // Calling equals on the constant tolerates a null tag. A null tag, like any tag other
            // than UMENG_LOG_TAG, goes to adLog.
            if (LogUtils.UMENG_LOG_TAG.equals(tag)) {
                umengLog.append(log + "\n");
            } else {
                adLog.append(log + "\n");
            }
            // 当前Activity不为空且日志面板已建（跳过闪屏时没有面板）
            if (App.get().mainActivity != null && logView != null) {
                // 若没有被暂停
                if (!isPause) {
                    // 刷新文本
                    refreshLogText();
                }
            }
        }
    }

    /**
     * 刷新日志文本
     */
    private void refreshLogText() {
        // Posts through App's mainActivity, so the views are touched on the main thread even when
        // addLog is called from another thread. currentLog is read when the runnable runs, not
        // when it is posted.
        App.get().mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTvContent.setText(currentLog);
                try {
                    // Scrolling to FOCUS_DOWN keeps the newest line in view. Any exception is only
                    // printed.
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 切换按钮操作
     */
    public void swichBtnAction() {
        ToastUtil.reportClick("btn_switch");
        LogUtils.logTestError("16843134:mode");
        // Cycles the panel size: one third, then full screen, then collapsed (0), then back to one
        // third. The exact float comparisons hold because scaleFactor is only ever assigned these
        // three values, from the same constant expressions.
        if (scaleFactor == 0) {
            scaleFactor = 1.0f / 3;
        } else if (scaleFactor == 1.0f / 3) {
            scaleFactor = 1;
        } else {
            scaleFactor = 0;
        }
        // Reuses the RelativeLayout params set in initLogView, so the panel must already have been
        // set up.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logView.getLayoutParams();
        // Example on 1920x1080: one third gives 640x360, and 1 gives 1920x1080.
        layoutParams.height = (int) (App.get().screenHeight * scaleFactor);
        layoutParams.width = (int) (App.get().screenWidth * scaleFactor);
        // 仅保留按钮大小
        if (scaleFactor == 0) {
            // When collapsed to 0x0, the switch button's current size is added back, so the button
            // can still be tapped to reopen the panel.
            layoutParams.height += switchButton.getHeight();
            layoutParams.width += switchButton.getWidth();
        }
        logView.setLayoutParams(layoutParams);
    }
}
