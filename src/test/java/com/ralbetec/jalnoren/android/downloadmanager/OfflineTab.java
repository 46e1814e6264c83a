package com.ralbetec.jalnoren.android.downloadmanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.main.LaunchTest;
import com.ralbetec.jalnoren.core.service.BaseActivity;


import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The offline tab as the user reaches it: the launcher's splash opens the main screen, whose
 * second bottom tab shows {@link MainFragment} with the screen's toolbar (left, title, right and
 * tabs); and the steps of a user on it.
 */
public final class OfflineTab {
    final BaseActivity host;
    final MainFragment page;

    private OfflineTab() throws Exception {
        host = LaunchTest.openMain();
        TabLayout bottom = host.findViewById(com.ralbetec.jalnoren.android.main.R.id.main_bottom_tab_layout);
        click((View) bottom.getTabAt(1).getCustomView().getParent());
        MainFragment offline = null;
        for (Fragment each : host.getSupportFragmentManager().getFragments()) {
            offline = each instanceof MainFragment ? (MainFragment) each : offline;
        }
        page = offline;
        while (shadowOf(host).getNextStartedActivity() != null) {
            continue;
        }
    }

    public static OfflineTab open() {
        try {
            return new OfflineTab();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in 5 s");
        }
    }

    /** A tap, and what it posts (a button's taps are let through again once the looper ran). */
    static void click(View view) {
        view.performClick();
        idle();
    }

    TabLayout tabs() {
        return (TabLayout) host.getToolbarTabLayout();
    }

    TextView manageButton() {
        return (TextView) host.getToolbarRightView();
    }

    public void selectTab(int position) {
        tabs().getTabAt(position).select();
        idle();
    }

    /** The page of the given class, anywhere below the offline tab. */
    public <T extends Fragment> T find(Class<T> type) {
        return find(page, type);
    }

    private static <T extends Fragment> T find(Fragment parent, Class<T> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A list's rows as shown: each row's texts joined by "|" (a row without text, as a footer, left out). */
    static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = texts(list.getChildAt(i));
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        return rows;
    }

    static void tapRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The row's select mark is shown (edit mode). */
    static boolean selectable(RecyclerView list, int position) {
        layout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View mark = row.findViewById(R.id.download_iv_video_select);
        return (mark != null ? mark : row.findViewById(R.id.download_iv_audio_select)).getVisibility() == View.VISIBLE;
    }

    /** The text shows in the view (on a shown view below it). */
    static boolean shows(View root, String text) {
        return root.isShown() && texts(root).contains(text);
    }

    private static void layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (!(view instanceof android.view.ViewGroup)) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            String text = texts(group.getChildAt(i));
            if (!text.isEmpty()) {
                texts.append(texts.length() == 0 ? "" : "|").append(text);
            }
        }
        return texts.toString();
    }
}
