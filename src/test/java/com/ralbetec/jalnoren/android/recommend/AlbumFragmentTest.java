/*
 * Exercises the album list of the second home column, columnId 2, through its refresh layout,
 * RecyclerView and footer, with requests read back from the local server's log. Setup opens the
 * main screen through HomeTabTest.home, moves the pager to page 1, waits for the first 10 rows and
 * then clears the log. After that, pages() lists only the page numbers a test asks for. Scrolling
 * far down starts a load-more, and pull() drags on the refresh layout, downward for a refresh or
 * upward.
 */
package com.ralbetec.jalnoren.android.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.audio.MediaSessionHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.VideoBackend;

/** A column's album list (the song column of the launcher's home tab) against the stub server: pages of 10, refresh, load-more and its failures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class AlbumFragmentTest {
    private StubServer server;
    private View refresh;
    private RecyclerView list;
    private TextView footer;

    @Before
    public void showTheSongColumn() throws Exception {
        server = VideoBackend.start();
        ViewPager pager = HomeTabTest.home().getView().findViewById(R.id.recommend_top_viewpager);
        pager.setCurrentItem(1);
        Fragment page = ((TopRecommendAdapter) pager.getAdapter()).getItem(1);
        refresh = page.getView().findViewById(R.id.recommend_refresh_view);
        list = page.getView().findViewById(R.id.recommend_recycler_view);
        footer = page.getView().findViewById(R.id.recommend_footer);
        // The first page fills 10 rows before any test runs.
        waitFor(() -> rows() == 10);
        server.seen.clear();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void aPullWhileAPageLoadsAsksForNoPageAndTheLastShortPageEndsTheList() throws Exception {
        // The scroll starts loading page 1; the upward pull during that load must not ask for
        // another page.
        list.scrollBy(0, 10000);
        pull(-200);
        waitFor(() -> rows() == 20);
        list.scrollBy(0, 10000);
        // Page 2 brings only 3 rows (23 in all), which marks the end of the list.
        waitFor(() -> rows() == 23);
        assertEquals("[1, 2]", pages().toString());
        assertEquals(View.GONE, footer.getVisibility());
        // The footer stays gone at first and shows its end text only after 2.5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("没有更多了", footer.getText().toString());

        list.scrollBy(0, -10000);
        pull(300);
        waitFor(() -> rows() == 10);
        // The refresh asks for page 0 again and replaces the list with 10 rows; the log then reads
        // [1, 2, 0].
        assertEquals("a refresh asks past the cache", "[1, 2, 0]", pages().toString());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void aPullDownWhileAPageLoadsEndsAtOnceAndThePagesGoOn() throws Exception {
        list.scrollBy(0, 10000);
        // Scrolling back to the top while page 1 loads; the pull down that follows ends at once,
        // and page loading goes on.
        list.scrollBy(0, -10000);
        pull(300);
        waitFor(() -> rows() == 20);
        list.scrollBy(0, 10000);
        waitFor(() -> rows() == 23);
        list.scrollBy(0, -10000);
        pull(300);
        waitFor(() -> rows() == 10);
        assertEquals("[1, 2, 0]", pages().toString());
    }

    @Test
    public void aTappedAlbumPlays() {
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("VideoPlayActivity {album_name=儿歌合集 3, can_play_next=false, column_id=2, is_off_line_page=false,"
                + " page=儿歌, topic_id=203}", HomeTabTest.routed());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        // The proxy points at the closed server's port, so the load-more fails and shows a toast;
        // the failed request never reaches the new server's log.
        int port = server.port();
        server.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        list.scrollBy(0, 10000);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        server = VideoBackend.start();
        // An upward pull retries the failed page; the new server sees only page 1.
        pull(-200);
        waitFor(() -> rows() == 20);
        assertEquals("[1]", pages().toString());
    }

    private int rows() {
        // 0 until the adapter is set, so waits can start before the list has one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (StubServer.Request request : server.seen) {
            // Keeps only requests for column 2, in the order the server saw them.
            if ("2".equals(request.param("columnId"))) {
                pages.add(request.param("page"));
            }
        }
        return pages;
    }

    private void pull(int dy) {
        pull(refresh, dy);
    }

    /** A finger dragged down (dy > 0) or up on the refreshing layout's list, then lifted. */
    static void pull(View refresh, int dy) {
        long now = SystemClock.uptimeMillis();
        float y = 400;
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Four moves in quarter steps, then the lift: with dy = 300 the finger goes 400, 475, 550,
        // 625, 700, and up at 700.
        for (int i = 1; i <= 4; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4f, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same polling as elsewhere: up to 10 s, 20 ms sleeps, main looper idled each round, then
        // a failing assert on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
