/*
 * Checks the order in which BaseActivity calls its hooks, and that the router refuses a path with
 * no page. Page logs each hook into the static CALLS list. A plain create must run window setup,
 * presenter creation and attach, views, data, listeners and onReady in that order. A page that
 * finishes inside setupWindow must stop right after it.
 */
package com.ralbetec.jalnoren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.BaseActivity;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.growup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Static because Robolectric creates the activity itself and the hooks have nowhere else to
     * report. Nothing clears it between tests, so the test clears it before the second launch.
     */
    static final List<String> CALLS = new ArrayList<>();

    /** Records the hooks; finishes in setupWindow when asked to. */
    public static class Page extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.main_activity_qafor_net;
        }

        @Override
        protected BasePresenter createPresenter() {
            CALLS.add("presenter");
            // attachView logs as well, so the order shows the base class attaching the presenter
            // right after creating it.
            return new BasePresenter<Page>() {
                @Override
                public void attachView(Page view) {
                    CALLS.add("attach");
                }
            };
        }

        @Override
        protected void setupWindow() {
            CALLS.add("window");
            // The "finish" extra lets the second launch make the page finish during window setup.
            if (getIntent().getBooleanExtra("finish", false)) {
                finish();
            }
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
            // Logs whether titleBar is set, so the first run also checks that a title bar exists
            // by the time initViews runs.
            CALLS.add(titleBar == null ? "views without title bar" : "views");
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
            CALLS.add("data");
        }

        @Override
        protected void initListeners() {
            CALLS.add("listeners");
        }

        @Override
        public void onReady() {
            CALLS.add("ready");
        }
    }

    @Test
    public void hooksRunInOrderAndAPageFinishedInSetupWindowStopsThere() {
        Robolectric.buildActivity(Page.class).create();
        assertEquals("[window, presenter, attach, views, data, listeners, ready]", CALLS.toString());

        CALLS.clear();
        Page page = Robolectric.buildActivity(Page.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), Page.class).putExtra("finish", true)).create().get();
        // Only "window": once the page finishes in setupWindow, no later hook runs.
        assertEquals("[window]", CALLS.toString());
        // With view setup skipped, the toolbar title view was never found.
        assertNull(page.getToolbarTitleView());
    }

    @Test
    public void aPathWithoutPageOpensNothing() {
        // navigation must return false for this path and start no activity.
        assertFalse(RouterManager.getInstance().build("/setting/main").navigation());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
