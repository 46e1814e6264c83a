package com.ralbetec.jalnoren.core.service.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Tabs whose indicator follows the pager as it is swiped. When the tabs scroll, they can be sized
 * so that a part of the next tab shows at the edge, as a hint that there are more.
 */
public class SlidingTabLayout extends TabLayout {
    /** Whole tabs in view when a part of the next one shows. */
    private static final int WHOLE_TABS = 4;
    private float lastTabVisibleRatio;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the indicator to the page position plus the swipe offset (0 to 1). */
    public void updateIndicator(int position, float positionOffset) {
        setScrollPosition(position, positionOffset, true);
    }

    /** The part (0 to 1) of the last tab in view; 0 leaves the tab widths alone. */
    public void setLastTabVisibleRatio(float ratio) {
        lastTabVisibleRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (lastTabVisibleRatio > 0 && getTabMode() == MODE_SCROLLABLE && getChildCount() > 0) {
            int tabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) / (WHOLE_TABS + lastTabVisibleRatio));
            ViewGroup strip = (ViewGroup) getChildAt(0);
            for (int i = 0; i < strip.getChildCount(); i++) {
                strip.getChildAt(i).setMinimumWidth(tabWidth);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
