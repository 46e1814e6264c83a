/*
 * Base activity for the pay screens. onCreate fixes the order: setScreenRotation, setContentView
 * with getLayoutId, look up tv_title and set its text from getTitleResId, then initData and
 * initView. Subclasses supply those five hooks, and initView runs last, after the layout is set
 * and initData has run. The initNormalView overloads and initTextSize only pass design sizes to
 * LayoutUtils, with one overload for each number of margins given.
 */
package com.jalnoren.plugin.payview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.plugin.payview.R.IdRes;
import com.jalnoren.util.LayoutUtils;

/**
 * 付费界面的基类：设置方向、布局和标题，再由子类取数据、初始化控件。
 * 控件大小和边距按设计尺寸给出，由LayoutUtils按App的缩放比例换算（控件须在RelativeLayout中）。
 */
public abstract class BBParentActivity extends Activity {

    /**
     * 标题（布局中的tv_title），先显示getTitleResId的文字
     */
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenRotation();
        setContentView(getLayoutId());
        // The layout from getLayoutId must hold a TextView with id tv_title. Without one, findView
        // returns null and setText throws; a view of another type fails the cast.
        titleView = (TextView) findView(IdRes.tv_title);
        titleView.setText(getTitleResId());
        initData();
        initView();
    }

    protected abstract void setScreenRotation();

    protected abstract int getTitleResId();

    protected abstract void initData();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * 宽、高（0为不变）、左边距、上边距
     */
    protected void initNormalView(View view, float width, float height, float left, float top) {
        LayoutUtils.applyRelativeSizeTopLeft(view, width, height, left, top);
    }

    /**
     * Adds a right margin; the seven-argument form below also takes a bottom margin and goes to
     * LayoutUtils.applyRelativeLayout.
     */
    protected void initNormalView(View view, float width, float height, float left, float top, float right) {
        LayoutUtils.applyRelativeSizeTopLeftRight(view, width, height, left, top, right);
    }

    protected void initNormalView(View view, float width, float height, float left, float top, float right, float bottom) {
        LayoutUtils.applyRelativeLayout(view, width, height, left, top, right, bottom);
    }

    protected void initTextSize(TextView textView, int size) {
        LayoutUtils.applyTextSize(textView, size);
    }
}
