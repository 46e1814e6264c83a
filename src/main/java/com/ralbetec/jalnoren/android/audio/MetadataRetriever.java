package com.ralbetec.jalnoren.android.audio;

import android.content.res.Resources;
import android.support.v4.media.AudioProvider;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue: a page's list (the queue type is the page type) with the current item, and the
 * current item's playable metadata (its source added), which it fetches through the
 * {@link AudioProvider}.
 */
public class MetadataRetriever {

    /** Told of the queue, its current item and that item's metadata. */
    public interface Callback {
        void onMetadataChanged(MediaMetadataCompat metadata);

        void onMetadataRetrieveError();

        void onCurrentQueueIndexUpdated(int queueIndex);

        void onQueueUpdated(String title, List<MediaSessionCompat.QueueItem> newQueue);
    }

    /** Receives the current item's playable metadata. */
    public interface MetadataReadyListener {
        void onMetadataReady(MediaMetadataCompat metadata);
    }

    private static final String PAGE_COLUMN = "page_home_column";
    private final AudioProvider provider;
    private final Callback callback;
    private List<MediaMetadataCompat> tracks = new ArrayList<>();
    private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
    private int index;

    public MetadataRetriever(AudioProvider provider, Resources resources, Callback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    /**
     * Makes the queue type's page the queue, at the item with the media id, then runs ready. A page
     * that is not at hand (or lacks the item) is loaded first; an item that is not on it is an
     * error.
     */
    public void setQueueFromMediaId(final String queueType, final String mediaId, final Runnable ready) {
        if (queueType == null) {
            callback.onMetadataRetrieveError();
            return;
        }
        List<MediaMetadataCompat> page = provider.getPageList(queueType);
        if (indexOf(page, mediaId) >= 0) {
            setQueue(page, mediaId, ready);
            return;
        }
        long albumId = queueType.startsWith(PAGE_COLUMN) ? Long.parseLong(queueType.substring(PAGE_COLUMN.length())) : 0;
        provider.initPageList(queueType, albumId, new AudioProvider.Callback() {
            @Override
            public void onMusicCatalogReady(List<MediaMetadataCompat> musicCatalog) {
                setQueue(musicCatalog, mediaId, ready);
            }
        });
    }

    private void setQueue(List<MediaMetadataCompat> page, String mediaId, Runnable ready) {
        int found = indexOf(page, mediaId);
        if (found < 0) {
            callback.onMetadataRetrieveError();
            return;
        }
        tracks = new ArrayList<>(page);
        queue.clear();
        for (int i = 0; i < tracks.size(); i++) {
            queue.add(new MediaSessionCompat.QueueItem(tracks.get(i).getDescription(), i));
        }
        index = found;
        callback.onQueueUpdated(tracks.get(found).getString(MediaMetadataCompat.METADATA_KEY_ALBUM),
                new ArrayList<>(queue));
        callback.onCurrentQueueIndexUpdated(index);
        ready.run();
    }

    private static int indexOf(List<MediaMetadataCompat> page, String mediaId) {
        for (int i = 0; i < page.size(); i++) {
            if (page.get(i).getDescription().getMediaId().equals(mediaId)) {
                return i;
            }
        }
        return -1;
    }

    /** The current item, or null with no queue. */
    public MediaSessionCompat.QueueItem getCurrentMusic() {
        return queue.isEmpty() ? null : queue.get(index);
    }

    /** Moves by amount in the queue; false (and no move) past either end. */
    public boolean skipQueuePosition(int amount) {
        int to = index + amount;
        if (to < 0 || to >= queue.size()) {
            return false;
        }
        index = to;
        callback.onCurrentQueueIndexUpdated(index);
        return true;
    }

    /** Fetches the current item's source; the metadata goes to the callback, then to the listener. */
    public void updateMetadata(final MetadataReadyListener listener) {
        final MediaMetadataCompat track = tracks.get(index);
        provider.requestSource(track, new AudioProvider.SourceCallback() {
            @Override
            public void onSource(String source) {
                if (tracks.get(index) != track) {
                    return;
                }
                if (source == null) {
                    callback.onMetadataRetrieveError();
                    return;
                }
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(track)
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, source).build();
                callback.onMetadataChanged(metadata);
                listener.onMetadataReady(metadata);
            }
        });
    }
}
