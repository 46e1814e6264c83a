/*
 * Checks BaseVisibilityFragment's lazy loading and how visibility passes from parent to child.
 * Page logs each loadData and onVisibilityChanged call in its own list. A parent is added to the
 * activity's content container. A child whose user-visible hint is false is added under it and
 * registered as the parent's visibility listener. The test then hides and shows the parent and
 * expects both logs to follow.
 */
package com.ralbetec.jalnoren.android.core;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.ralbetec.jalnoren.core.R;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;
import com.ralbetec.jalnoren.qa.NetErrorFixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseVisibilityFragmentTest {

    /** Records its loads and visibility changes. */
    public static class Page extends BaseVisibilityFragment {
        /**
         * Per-instance log, so the parent's calls and the child's calls can be told apart.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return R.layout.core_state_empty;
        }

        @Override
        protected BasePresenter createPresenter() {
            // No presenter; the test needs only the visibility hooks.
            return null;
        }

        @Override
        public void loadData() {
            calls.add("load");
        }

        @Override
        protected void onVisibilityChanged(boolean visible) {
            calls.add(visible ? "shown" : "hidden");
        }
    }

    @Test
    public void loadsOnFirstVisibilityAndChildrenFollowTheirParent() {
        // The parent is added into R.id.core_content, so the activity's layout must contain that
        // container.
        FragmentActivity activity = Robolectric.buildActivity(NetErrorFixActivity.class).setup().get();
        Page parent = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.core_content, parent).commitNow();
        Page child = new Page();
        // Set before the child is added, so the child neither loads nor reports itself shown while
        // it is added.
        child.setUserVisibleHint(false);
        parent.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        parent.addOnVisibilityChangedListener(child);
        // Adding the visible parent loads it and reports it shown once.
        assertEquals("[load, shown]", parent.calls.toString());
        assertEquals("a page that is not the pager's current one", "[]", child.calls.toString());

        // Switching the hint on loads and shows the child at once. Only after that does hiding and
        // then showing the parent give the child "hidden" and then "shown", which matches the
        // child's expected log.
        child.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().hide(parent).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(parent).commitNow();
        assertEquals("[load, shown, hidden, shown]", parent.calls.toString());
        assertEquals("[load, shown, hidden, shown]", child.calls.toString());
    }
}
