/*
 * Places Page fragments inside an activity while MusicService is bound through MediaSessionHost
 * and a stub backend is running, then idles the main looper until browse results and playback
 * callbacks reach each page. Page turns each browsed child's JSON extra into an AudioDetailBean
 * and records every other callback as a string. The @Config shadows link the pages' controllers to
 * the service's session. The tests check that a page gets playback state only for its own page's
 * items, and that a reconnect, refresh or removal does not repeat or leak callbacks.
 */
package com.ralbetec.jalnoren.android.audio;

import static com.ralbetec.jalnoren.android.audio.MediaSessionHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.audio.basefragment.BaseAudioVisibilityFragment;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordDao;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.qa.NetErrorFixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * Audio pages on {@link BaseAudioVisibilityFragment}: each browses its page of the music service,
 * plays from its queue, and hears of playback (state only for its own page's items); the mini player
 * follows the controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class AudioPageTest {

    /** A page of the given type that records what reaches it, with the mini player as its child "asdd". */
    public static class Page extends BaseAudioVisibilityFragment {
        /**
         * Callback log in arrival order, e.g. "state 3 1201" or "meta" plus the title.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Stays null until children arrive; tests wait for it to become non-null and set it back
         * to null before a reload.
         */
        List<AudioDetailBean> items;

        /**
         * The page type goes in the arguments under "type" and is read back by getPageType.
         */
        static Page of(String pageType) {
            Page page = new Page();
            Bundle arguments = new Bundle();
            arguments.putString("type", pageType);
            page.setArguments(arguments);
            return page;
        }

        @Override
        protected int getLayoutId() {
            return com.ralbetec.jalnoren.core.R.layout.core_state_empty;
        }

        @Override
        protected BasePresenter createPresenter() {
            // The page runs with no presenter.
            return null;
        }

        @Override
        protected void initView(View view, Bundle savedInstanceState) {
            // Committed synchronously before super.initView, so the "asdd" child already exists
            // when the base class's setup runs.
            getChildFragmentManager().beginTransaction().add(new PlaybackControlsFragment(), "asdd").commitNow();
            super.initView(view, savedInstanceState);
        }

        @Override
        public String getPageType() {
            return getArguments().getString("type");
        }

        @Override
        protected void fillBrowseExtras(Bundle browseExtras) {
            // The same keys MusicServiceTest passes as root hints: ask for full details of album
            // 12.
            browseExtras.putBoolean("bundle_key_audio_detail", true);
            browseExtras.putLong("bundle_key_page_audio_album_id", 12);
        }

        @Override
        public void onChildrenReceived(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children,
                                       @NonNull Bundle options) {
            // Replaced on each delivery, so a reload produces a fresh list.
            items = new ArrayList<>();
            for (MediaBrowserCompat.MediaItem child : children) {
                items.add(JsonUtil.fromJson(child.getDescription().getExtras().getString("bundle_key_audio_detail"),
                        AudioDetailBean.class));
            }
        }

        @Override
        public void onBrowseError(@NonNull String id, @NonNull Bundle bundle) {
            calls.add("error");
        }

        @Override
        public void onPlaybackStateUpdated(PlaybackStateCompat state, AudioDetailBean audioDetailBean) {
            // State 3 is PlaybackStateCompat.STATE_PLAYING, so "state 3 1201" means audio 1201 is
            // playing.
            calls.add("state " + state.getState() + " " + audioDetailBean.getAudioId());
        }

        @Override
        public void onMetadataUpdated(MediaMetadataCompat metadata) {
            calls.add("meta " + metadata.getDescription().getTitle());
        }

        @Override
        public void onQueueUpdated(List<MediaSessionCompat.QueueItem> queue) {
            calls.add("queue " + queue.size());
        }

        void refresh() {
            // Exposes the base class's updateVisibility(false) to the tests under the name
            // refresh.
            updateVisibility(false);
        }

        void play(AudioDetailBean item) {
            // Plays by the item's token within the queue named by its own queue string.
            playFromQueue(item.getAudioToken(), item.getAudioBelongPlayQueueBeanString());
        }

        String miniPlayer() {
            // Reports "hidden" unless the mini player's view is VISIBLE, otherwise the title it
            // shows.
            View controls = getChildFragmentManager().findFragmentByTag("asdd").getView();
            return controls.getVisibility() == View.VISIBLE
                    ? ((TextView) controls.findViewById(R.id.audio_controls_title)).getText().toString() : "hidden";
        }
    }

    @Test
    public void pagesBrowseTheirListPlayFromTheirQueueAndHearOfTheirOwnItems() throws Exception {
        // The service must be bound before the pages exist, or their browsers would have nothing
        // to connect to.
        MediaSessionHost.bind(Robolectric.setupService(MusicService.class));
        // A history record saved before any page loads: audio 1202 of album 12, belonging to the
        // album page. The history page lists it under page_record, with the album page as its
        // source type.
        AudioRecordBean earlier = new AudioRecordBean();
        earlier.setAudioId(1202);
        earlier.setName("月亮船");
        earlier.setAlbumId(12);
        earlier.setPlayLen(5);
        earlier.setAudioBelongPage("page_home_column12");
        earlier.setAudioToken("tk1202");
        earlier.setAudioBelongPlayQueueBeanString("page_home_column12");
        AudioRecordDao.save(earlier);

        try (StubServer server = VideoBackend.start()) {
            NetErrorFixActivity activity = Robolectric.buildActivity(NetErrorFixActivity.class).setup().get();
            final Page album = Page.of("page_home_column12");
            final Page history = Page.of("page_record");
            activity.getSupportFragmentManager().beginTransaction().add(com.ralbetec.jalnoren.core.R.id.core_content, album)
                    .add(com.ralbetec.jalnoren.core.R.id.core_content, history).commitNow();
            // Both pages browse at once; answers come from the stub server's threads.
            waitFor(() -> album.items != null && history.items != null);
            assertEquals(3, album.items.size());
            assertEquals(1, history.items.size());
            AudioDetailBean record = history.items.get(0);
            assertEquals("1202 page_record page_home_column12", record.getAudioId() + " " + record.getAudioBelongPage()
                    + " " + record.getAudioSourceType());
            assertEquals("hidden", album.miniPlayer());

            // Playing the album's first item (1201) must bring playing state, its metadata, the
            // 3-item queue, and the title in the mini player.
            album.play(album.items.get(0));
            waitFor(() -> album.calls.contains("state 3 1201"));
            assertTrue(album.calls.toString(), album.calls.contains("meta 小熊睡觉") && album.calls.contains("queue 3"));
            assertEquals("小熊睡觉", album.miniPlayer());

            // 1202 is one of the album's items, so the album page gets its state. The history page
            // gets the metadata but no state at all.
            history.play(record);
            waitFor(() -> album.calls.contains("state 3 1202"));
            assertTrue("a history page hears of the album's items but not of their state",
                    history.calls.contains("meta 月亮船") && !history.calls.toString().contains("state"));
            assertEquals("月亮船", history.miniPlayer());
        }
    }

    @Test
    public void aPageReconnectedAndRefreshedHearsEachChangeOnceAndOneGoneWhileConnectingHearsNothing() throws Exception {
        MediaSessionHost.bind(Robolectric.setupService(MusicService.class));
        try (StubServer server = VideoBackend.start()) {
            NetErrorFixActivity activity = Robolectric.buildActivity(NetErrorFixActivity.class).setup().get();
            final Page album = Page.of("page_home_column12");
            Page gone = Page.of("page_record");
            activity.getSupportFragmentManager().beginTransaction().add(com.ralbetec.jalnoren.core.R.id.core_content, album)
                    .add(com.ralbetec.jalnoren.core.R.id.core_content, gone).commitNow();
            // Removed before its connection completes, the page must end up with no items and no
            // calls.
            activity.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
            waitFor(() -> album.items != null);
            // Clearing items before loadData makes the second wait depend on the reconnect's own
            // delivery.
            album.items = null;
            album.loadData();
            waitFor(() -> album.items != null);
            album.refresh();
            album.play(album.items.get(0));
            waitFor(() -> album.calls.contains("state 3 1201"));
            // After a reconnect and a refresh, one play must still bring the metadata exactly
            // once.
            assertEquals(album.calls.toString(), 1, album.calls.stream().filter("meta 小熊睡觉"::equals).count());
            assertTrue(gone.items == null && gone.calls.isEmpty());
        }
    }
}
