package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (scwang90, not served on Maven Central). Its first child
 * is the content (a list), an optional second child the footer below it. Pulling the content down when it is at its top, past the trigger height,
 * and letting go starts a refresh ({@link OnRefreshListener}); pulling it up at its end starts a load-more
 * ({@link OnLoadmoreListener}) while there is more, as does scrolling to the end when auto load-more is on. The
 * content stays pulled until the refresh or load-more is finished, then springs back. Once there
 * is no more data the footer shows below the content when it follows the content.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private final int touchSlop;
    private final float triggerHeight;
    private View content;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean autoLoadmore = true;
    private boolean contentFollowsPull = true;
    private boolean footerFollowsWhenFinished;
    private boolean noMoreData;
    private int reboundDuration = 300;
    private float footerMaxDragRate = 2.0f;
    private int state = IDLE;
    private float downY;
    /** 1 while the content is pulled down, -1 while it is pulled up, 0 otherwise. */
    private int pull;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            state = IDLE;
            moveContent(0, true);
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        footer = getChildAt(1);
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        content.getViewTreeObserver().addOnScrollChangedListener(new android.view.ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (autoLoadmore && state == IDLE && !noMoreData && loadmoreListener != null
                        && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                    state = LOADING;
                    loadmoreListener.onLoadmore(SmartRefreshLayout.this);
                }
            }
        });
    }

    /** Loads more by itself when the content is scrolled to its end (else only when pulled up). */
    public void setEnableAutoLoadmore(boolean auto) {
        autoLoadmore = auto;
    }

    /** The content moves with the pull, here at either end (else only the trigger distance counts). */
    public void setEnableHeaderTranslationContent(boolean follows) {
        contentFollowsPull = follows;
    }

    /** The footer shows below the content once there is no more data. */
    public void setEnableFooterFollowWhenLoadFinished(boolean follows) {
        footerFollowsWhenFinished = follows;
        showFooter();
    }

    /** How long the content takes to spring back, in ms. */
    public void setReboundDuration(int millis) {
        reboundDuration = millis;
    }

    /** How far the content can be pulled up, in trigger heights. */
    public void setFooterMaxDragRate(float rate) {
        footerMaxDragRate = rate;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /** Ends the refresh after the delay (ms). */
    public void finishRefresh(int delay) {
        if (state == REFRESHING) {
            removeCallbacks(finish);
            postDelayed(finish, delay);
        }
    }

    /** Ends the refresh now, whether or not it succeeded. */
    public void finishRefresh(boolean success) {
        finishRefresh(0);
    }

    /** Ends the load-more now, whether or not it succeeded. */
    public void finishLoadmore(boolean success) {
        if (state == LOADING) {
            removeCallbacks(finish);
            post(finish);
        }
    }

    /** There is no more data to load (true), or there may be again (false). */
    public void setLoadmoreFinished(boolean finished) {
        noMoreData = finished;
        showFooter();
    }

    private void showFooter() {
        if (footer != null) {
            footer.setVisibility(noMoreData && footerFollowsWhenFinished ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pull = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            pull = pullDirection(event.getY() - downY);
        }
        return pull != 0;
    }

    private int pullDirection(float dy) {
        if (state != IDLE || content == null) {
            return 0;
        }
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && !noMoreData && loadmoreListener != null
                && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release(Math.abs(event.getY() - downY) / 2);
            pull = 0;
        } else if (onInterceptTouchEvent(event) && action == MotionEvent.ACTION_MOVE) {
            float max = pull > 0 ? 2 * triggerHeight : footerMaxDragRate * triggerHeight;
            moveContent(pull * Math.min(Math.abs(event.getY() - downY) / 2, max), false);
        }
        return true;
    }

    private void release(float distance) {
        if (pull > 0 && distance >= triggerHeight) {
            state = REFRESHING;
            moveContent(triggerHeight, true);
            refreshListener.onRefresh(this);
        } else if (pull < 0 && distance >= triggerHeight) {
            state = LOADING;
            moveContent(-triggerHeight, true);
            loadmoreListener.onLoadmore(this);
        } else if (pull != 0) {
            moveContent(0, true);
        }
    }

    private void moveContent(float offset, boolean animate) {
        if (content == null || !contentFollowsPull) {
            return;
        }
        if (animate) {
            content.animate().translationY(offset).setDuration(reboundDuration).start();
        } else {
            content.setTranslationY(offset);
        }
    }
}
