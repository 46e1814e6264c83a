/*
 * Tests the home tab fragment of the main screen against the local server: column tabs and their
 * pages, the recommend list, the toolbar buttons, and the audio column. The audio tests cover
 * play-all, the rows' play state, the parents' sum check on mobile data and the download icon.
 * home() opens the main screen through LaunchTest.openMain, finds the TopRecommendFragment and
 * waits for the pager's adapter. row() forces a measure and layout before looking up a row, and
 * texts() flattens a row's visible texts into one string for comparison. routed() turns the next
 * navigation into a string, either the started page with its extras or the router's log message.
 * Each test starts on Wi-Fi unless it switches the network.
 */
package com.ralbetec.jalnoren.android.recommend;

import static com.ralbetec.jalnoren.android.audio.MediaSessionHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.audio.MediaSessionHost;
import com.ralbetec.jalnoren.android.main.LaunchTest;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The home tab against the stub server: one page per column with its tab and red dot, the
 * recommend page, the toolbar's history and search, and the audio column (header, play all, rows
 * with their play and download state, the parents' check on mobile data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class HomeTabTest {
    private StubServer server;
    private FragmentActivity activity;
    private TopRecommendFragment home;
    private ViewPager pager;
    private TabLayout tabs;

    @Before
    public void openTheHomeTab() throws Exception {
        server = VideoBackend.start();
        // Wi-Fi before opening, so audio plays without the parents' check until a test switches to
        // mobile.
        LaunchTest.network(ConnectivityManager.TYPE_WIFI, 0);
        openHome();
    }

    private void openHome() throws Exception {
        home = home();
        activity = home.getActivity();
        pager = home.getView().findViewById(R.id.recommend_top_viewpager);
        tabs = home.getView().findViewById(R.id.recommend_top_tab_layout);
    }

    /** The home tab of the main screen that the launcher opens, with its columns. */
    public static TopRecommendFragment home() throws Exception {
        FragmentActivity main = LaunchTest.openMain();
        TopRecommendFragment home = null;
        // Keeps the last TopRecommendFragment among the main screen's fragments; if there is none,
        // home stays null and the next line throws.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            home = page instanceof TopRecommendFragment ? (TopRecommendFragment) page : home;
        }
        ViewPager pager = home.getView().findViewById(R.id.recommend_top_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // Drains activities started while opening, such as the permission request, so routed()
        // sees only starts made by the test.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return home;
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void eachColumnIsAPageOfItsKindWithARedDotUntilItsTabIsOpened() throws Exception {
        // Five columns map to their page classes; only the second column shows its red dot at
        // first.
        assertEquals("[推荐 RecommendFragment, 儿歌 AlbumFragment red, 动画 AlbumFragment, 故事 AudioFragment,"
                + " 英语 AlbumFragment]", tabs().toString());
        assertEquals("more than 4 columns scroll", TabLayout.MODE_SCROLLABLE, tabs.getTabMode());

        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("儿歌 AlbumFragment", tabs().get(1));

        // Opens a new main screen; the column opened above stays without its dot, so the read
        // state outlives the screen.
        openHome();
        assertEquals("a read column stays read", "[儿歌 AlbumFragment, 动画 AlbumFragment]", tabs().subList(1, 3).toString());
    }

    @Test
    public void theRecommendPagePlaysAnAlbumAndOpensItsColumn() throws Exception {
        RecyclerView list = page(0).getView().findViewById(R.id.recommend_rv_recommend);
        // The recommend list is complete when it holds 4 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("热播 儿歌合集 3 儿歌 >", texts(row(list, 0)));
        assertEquals("新上架 动物儿歌 动画 >", texts(row(list, 1)));

        // The column link on row 1 moves the pager to that column, page 2.
        row(list, 1).findViewById(R.id.recommend_tv_recommend_column).performClick();
        assertEquals(2, pager.getCurrentItem());
        row(list, 0).performClick();
        assertEquals("VideoPlayActivity {album_name=儿歌合集 3, can_play_next=false, column_id=2, is_off_line_page=false,"
                + " no=0, page=推荐, tag=热播, topic_id=203}", routed());
        // Row 3's album plays with blue_filter set and shows the eye-protection toast.
        row(list, 3).performClick();
        assertTrue("a lullaby album plays with the blue filter", routed().contains("blue_filter=true"));
        assertEquals("防蓝光模式，帮助更好睡眠", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyOpensTheRecentPageAndSearchNeedsTheNetwork() {
        // The history button on the left of the title bar routes to VideoRecordActivity with no
        // extras.
        activity.findViewById(com.ralbetec.jalnoren.core.R.id.core_title_left).performClick();
        assertEquals("VideoRecordActivity {}", routed());

        View search = activity.findViewById(com.ralbetec.jalnoren.core.R.id.core_title_right);
        search.performClick();
        // Search routes to /search/main, which has no page in this build, so routed() returns the
        // router's log message.
        assertEquals("no page for /search/main", routed());
        // With no network, search shows the no-network text instead of routing.
        LaunchTest.network(-1, 0);
        search.performClick();
        assertEquals(activity.getString(R.string.common_no_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAudioColumnPlaysAllOrARowAndAsksTheParentsOnMobileData() throws Exception {
        RecyclerView list = audioColumn();
        View header = row(list, 0);
        assertEquals("晚安故事 睡前听的小故事 播放全部", texts(header));
        assertEquals("1 小熊睡觉 00:03", texts(row(list, 1)));

        header.findViewById(R.id.recommend_ll_audio_play_all).performClick();
        // While row 1 plays, its number disappears and its play-state icon shows; row 2 keeps its
        // number.
        waitFor(() -> texts(row(list, 1)).equals("小熊睡觉 00:03"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.recommend_iv_audio_play_state).getVisibility());
        assertEquals("2 月亮船 00:05", texts(row(list, 2)));

        LaunchTest.network(ConnectivityManager.TYPE_MOBILE, 0);
        // On mobile data, tapping a row opens the parents' check and nothing plays until it is
        // answered.
        row(list, 2).findViewById(R.id.recommend_audio_album_item).performClick();
        AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(check.isShowing());
        assertEquals("nothing plays before the answer", "2 月亮船 00:05", texts(row(list, 2)));
        answer(check);
        // The right answer plays row 2, gives row 1 back its number, and stores that mobile play
        // is allowed.
        waitFor(() -> texts(row(list, 2)).equals("月亮船 00:05"));
        assertEquals("1 小熊睡觉 00:03", texts(row(list, 1)));
        assertTrue(SettingManager.getInstance().isMobileNetPlayAllowed());
    }

    @Test
    public void playAllOnMobileDataPlaysTheFirstRowAfterTheParentsCheck() throws Exception {
        RecyclerView list = audioColumn();
        LaunchTest.network(ConnectivityManager.TYPE_MOBILE, 0);
        row(list, 2).findViewById(R.id.recommend_audio_album_item).performClick();
        AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button closes the check without allowing mobile play, so the following
        // play-all shows the same dialog again.
        check.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 0).findViewById(R.id.recommend_ll_audio_play_all).performClick();
        assertTrue(check.isShowing());
        answer(check);
        waitFor(() -> texts(row(list, 1)).equals("小熊睡觉 00:03"));
        assertEquals("2 月亮船 00:05", texts(row(list, 2)));
    }

    @Test
    public void anEmptyRefreshEndsAndKeepsTheAudioColumnToPlay() throws Exception {
        RecyclerView list = audioColumn();
        // The album list route now answers with an empty list, and the cache is emptied so the
        // refresh really asks for it.
        server.route("/audio/album/list", request -> "{\"code\":0,\"msg\":\"ok\",\"data\":[]}");
        LaunchTest.newHttpCache();
        AlbumFragmentTest.pull(page(3).getView().findViewById(R.id.recommend_srl_audio), 300);
        // Waits up to 100 rounds of 100 ms of looper time for the list's translation to return to
        // 0, which marks the refresh as ended.
        for (int i = 0; i < 100 && list.getTranslationY() != 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("the refresh ends", 0, list.getTranslationY(), 0);
        server.close();
        // A new server with its normal routes; play-all must still play the first of the rows kept
        // from before the empty refresh.
        server = VideoBackend.start();
        LaunchTest.newHttpCache();
        row(list, 0).findViewById(R.id.recommend_ll_audio_play_all).performClick();
        waitFor(() -> texts(row(list, 1)).equals("小熊睡觉 00:03"));
    }

    @Test
    public void theDownloadIconFollowsTheAudiosDownload() throws Exception {
        RecyclerView list = audioColumn();
        assertEquals(R.drawable.replaceable_drawable_recommend_download, icon(list, 1));
        row(list, 1).findViewById(R.id.recommend_ic_audio_download).performClick();
        // The icon switches to the downloaded drawable once row 1's download ends, while row 2
        // keeps the plain one.
        waitFor(() -> icon(list, 1) == R.drawable.replaceable_drawable_recommend_downloaded);
        assertEquals(R.drawable.replaceable_drawable_recommend_download, icon(list, 2));
        // A second tap on a finished download only shows the done toast; the count request reaches
        // the server.
        row(list, 1).findViewById(R.id.recommend_ic_audio_download).performClick();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.seen.toString().contains("/audio/download/count"));

        // The row's tag is its holder; after the screen is recreated, it must be unregistered from
        // EventBus.
        Object holder = row(list, 1).getTag();
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the closed screen's rows hear no downloads", EventBus.getDefault().isRegistered(holder));
    }

    /** Answers the parents' check with its sum. */
    private static void answer(AlertDialog check) {
        // The dialog's custom view holds a group whose first child shows the sum and second child
        // takes the answer: "3 + 4 = ?" gets "7" before the positive button is pressed.
        ViewGroup quiz = (ViewGroup) ((ViewGroup) check.findViewById(android.R.id.custom)).getChildAt(0);
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+) = \\?").matcher(((TextView) quiz.getChildAt(0)).getText());
        assertTrue(sum.find());
        ((EditText) quiz.getChildAt(1)).setText(String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2))));
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private RecyclerView audioColumn() throws Exception {
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        RecyclerView list = page(3).getView().findViewById(R.id.recommend_rv_audio);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        return list;
    }

    /** Each tab: its title, its page's kind, and "red" when its dot shows. */
    private List<String> tabs() {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            // Each entry is the tab title, the page's simple class name, and " red" when its dot
            // is visible.
            all.add(((TextView) tab.findViewById(R.id.recommend_tv_tab_title)).getText() + " "
                    + page(i).getClass().getSimpleName()
                    + (tab.findViewById(R.id.recommend_iv_tab_red).getVisibility() == View.VISIBLE ? " red" : ""));
        }
        return all;
    }

    private Fragment page(int position) {
        // The adapter's item for the position, as used by tabs() and audioColumn().
        return ((TopRecommendAdapter) pager.getAdapter()).getItem(position);
    }

    public static View row(RecyclerView list, int position) {
        // Measuring at 480×800 and laying out makes the RecyclerView bind its visible holders;
        // findViewHolderForAdapterPosition gives null for positions that do not fit, so this
        // returns only laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(RecyclerView list, int position) {
        ImageView icon = row(list, position).findViewById(R.id.recommend_ic_audio_download);
        // The resource id the icon's drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The visible texts under the view, in order. */
    private static String texts(View view) {
        // Views that are not visible add nothing, so hidden numbers or labels drop out of the row
        // string.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Recurses into children and joins non-empty texts with single spaces: "1", "小熊睡觉" and
        // "00:03" give "1 小熊睡觉 00:03".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            all.append(all.length() > 0 && !child.isEmpty() ? " " : "").append(child);
        }
        return all.toString();
    }

    /** The page the router opened with its extras, or what it reported for a path whose page is not in the build. */
    static String routed() {
        // Consumes the next started activity, so each navigation is read once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            // A TreeMap sorts the extras by key, so the string is stable for equality checks.
            Map<String, Object> extras = new TreeMap<>();
            for (String key : started.getExtras().keySet()) {
                extras.put(key, started.getExtras().get(key));
            }
            // The regex strips the package, leaving the simple class name.
            return started.getComponent().getClassName().replaceAll(".*\\.", "") + " " + extras;
        }
        List<ShadowLog.LogItem> said = ShadowLog.getLogsForTag("RouterManager");
        // With no started activity, returns the router's last message logged under RouterManager,
        // or "nothing" if there is none.
        return said.isEmpty() ? "nothing" : said.get(said.size() - 1).msg;
    }

}
