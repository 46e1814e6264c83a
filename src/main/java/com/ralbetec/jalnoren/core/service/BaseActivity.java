package com.ralbetec.jalnoren.core.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralbetec.jalnoren.core.R;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's pages: a title bar above the page's layout ({@link #getLayoutId()}), views bound
 * with ButterKnife and an MVP presenter. {@link #onCreate} runs the hooks in this order:
 * {@link #setupWindow()} (which may finish the page), {@link #initViews}, {@link #initData},
 * {@link #initListeners()}, {@link #onReady()}.
 */
public abstract class BaseActivity extends FragmentActivity {
    /** Colour laid over the page while the blue-light filter is on. */
    private static final int BLUE_FILTER_COLOR = Color.parseColor("#26ff9f00");
    protected Context mContext;
    protected View titleBar;
    protected BasePresenter presenter;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setupWindow();
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.core_activity_base);
        findViewById(R.id.core_root).setFitsSystemWindows(isFitsSystemWindows());
        titleBar = findViewById(R.id.core_title_bar);
        getLayoutInflater().inflate(getLayoutId(), findViewById(R.id.core_content));
        unbinder = ButterKnife.bind(this);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        if (SettingManager.getInstance().isBlueFilterOpened()) {
            showBlueFilter();
        }
        initViews(savedInstanceState);
        initData(savedInstanceState);
        initListeners();
        onReady();
    }

    protected abstract int getLayoutId();

    protected abstract BasePresenter createPresenter();

    /** Sets up the window before the layout exists; immersive pages ({@link #isImmersive()}) draw under the status bar. */
    protected void setupWindow() {
        if (isImmersive()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected boolean isFitsSystemWindows() {
        return false;
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initListeners() {
    }

    /** Called when the page is set up. */
    public void onReady() {
    }

    /** Called when the page starts, before its ads load. */
    public void onAdStart() {
    }

    /** Called when the page is destroyed: stops and releases its players. */
    public void releaseMedia() {
    }

    /** Called when the user asks to try again after a failure. */
    public void onRetry() {
    }

    /** Turns the blue-light filter on for this and later pages. */
    public void openBlueFilter() {
        SettingManager.getInstance().setBlueFilterOpened(true);
        showBlueFilter();
    }

    private void showBlueFilter() {
        View filter = new View(this);
        filter.setBackgroundColor(BLUE_FILTER_COLOR);
        ((ViewGroup) getWindow().getDecorView()).addView(filter,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getToolbarLeftView() {
        return findViewById(R.id.core_title_left);
    }

    public View getToolbarTitleView() {
        return findViewById(R.id.core_title_center);
    }

    public View getToolbarRightView() {
        return findViewById(R.id.core_title_right);
    }

    public View getToolbarTabLayout() {
        return findViewById(R.id.core_title_tabs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onAdStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        releaseMedia();
    }
}
