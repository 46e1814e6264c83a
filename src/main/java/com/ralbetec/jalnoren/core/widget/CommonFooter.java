package com.ralbetec.jalnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The line below a list that loads more as it scrolls: "加载中…" while more can come, "没有更多了"
 * at the end.
 */
public class CommonFooter extends TextView {

    public CommonFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        resetNoMoreData();
    }

    public void resetNoMoreData() {
        setText("加载中…");
    }

    public void showNoMoreData() {
        setText("没有更多了");
    }
}
