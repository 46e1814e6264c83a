package com.ralbetec.jalnoren.core.widget.state;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.core.R;

/**
 * Shows a page's content, or in its place a loading view or an empty view with a message. The
 * empty view can retry: tapping it hands on to the retry action.
 */
public class StateViewManager {
    private final FrameLayout container;
    private final View content;
    private final View loadingView;
    private final TextView emptyView;

    /** Wraps the content view; the returned manager's {@link #getView()} takes its place. */
    public StateViewManager(View content) {
        this.content = content;
        container = new FrameLayout(content.getContext());
        container.addView(content);
        LayoutInflater inflater = LayoutInflater.from(content.getContext());
        loadingView = inflater.inflate(Defaults.loadingLayout, container, false);
        emptyView = (TextView) inflater.inflate(Defaults.emptyLayout, container, false);
        container.addView(loadingView);
        container.addView(emptyView);
        showContent();
    }

    public ViewGroup getView() {
        return container;
    }

    public void showContent() {
        show(content);
    }

    public void showLoading() {
        show(loadingView);
    }

    /** Shows the message; with a retry action, tapping the message runs it. */
    public void showEmpty(String message, final Runnable retry) {
        emptyView.setText(message);
        emptyView.setOnClickListener(retry == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.run();
            }
        });
        show(emptyView);
    }

    private void show(View view) {
        for (View child : new View[]{content, loadingView, emptyView}) {
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
    }

    /** The layouts of the state views. */
    public static final class Defaults {
        static int loadingLayout;
        static int emptyLayout;

        private Defaults() {
        }

        public static void init() {
            loadingLayout = R.layout.core_state_loading;
            emptyLayout = R.layout.core_state_empty;
        }
    }
}
