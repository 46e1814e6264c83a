package android.support.v4.media;

import com.google.gson.JsonObject;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioPlayPolicyBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordDao;
import com.ralbetec.jalnoren.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The audio pages' lists, for the audio service (the app's own code, in the media library's
 * package): "page_download" the finished audio downloads, "page_record" the play history (the last
 * played first) and "page_home_column&lt;albumId&gt;" an album's audio from the server. Each item's
 * media id is the audio's token (its id when it has none); its bundle and its description's extras
 * carry its {@link AudioDetailBean} as JSON under "bundle_key_audio_detail", with the page it is
 * listed on (audioBelongPage), the page it was first played from (audioSourceType) and the queue
 * it plays in (audioBelongPlayQueueBeanString: that page's type). A failed album request gives one
 * item whose details carry the error.
 */
public class AudioProvider {
    public static final String KEY_AUDIO_DETAIL = "bundle_key_audio_detail";
    private static final String PAGE_RECORD = "page_record";
    private static final String PAGE_COLUMN = "page_home_column";

    /** Receives a page's list, on the main thread. */
    public interface Callback {
        void onMusicCatalogReady(List<MediaMetadataCompat> musicCatalog);
    }

    /** Receives an audio's playable source, or null when it cannot be had. */
    public interface SourceCallback {
        void onSource(String source);
    }

    /** The server's audio API. */
    interface Api {
        @GET("audio/album/list")
        Observable<BaseResponse<List<JsonObject>>> getAlbumAudios(@Query("albumId") long albumId);

        @GET("audio/url")
        Observable<BaseResponse<String>> getAudioUrl(@Query("audioId") int audioId, @Query("token") String token,
                                                     @Query("policyId") String policyId);
    }

    private final Map<String, List<MediaMetadataCompat>> pages = new HashMap<>();
    private final CompositeDisposable requests = new CompositeDisposable();

    /** Loads the page's list afresh (an album page: of the album id). */
    public void initPageList(final String pageType, long albumId, final Callback callback) {
        if (!pageType.startsWith(PAGE_COLUMN)) {
            List<MediaMetadataCompat> list = new ArrayList<>();
            if (PAGE_RECORD.equals(pageType)) {
                for (AudioRecordBean record : AudioRecordDao.queryAll()) {
                    list.add(toMetadata(recordItem(record), pageType, null));
                }
            } else {
                for (DownloadInfo info : DownloadManager.getInstance().getDownloadInfoList(DownloadInfo.Type.AUDIO)) {
                    if (info.getState() == DownloadTask.State.SUCCESS) {
                        list.add(toMetadata(downloadItem(info), pageType, info.getFileSavePath()));
                    }
                }
            }
            pages.put(pageType, list);
            callback.onMusicCatalogReady(list);
            return;
        }
        api().getAlbumAudios(albumId).compose(RxSchedulers.<BaseResponse<List<JsonObject>>>ioToMain())
                .subscribe(new Request<List<JsonObject>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<JsonObject>> response) {
                        callback.onMusicCatalogReady(keep(pageType, response.data));
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        JsonObject entity = new JsonObject();
                        entity.addProperty("code", error.code);
                        entity.addProperty("message", error.message);
                        JsonObject extra = new JsonObject();
                        extra.addProperty("onError", true);
                        extra.add("errorEntity", entity);
                        JsonObject item = new JsonObject();
                        item.addProperty("audioToken", "error");
                        item.add("audioDetailExtraBean", extra);
                        callback.onMusicCatalogReady(Collections.singletonList(toMetadata(item, pageType, null)));
                    }
                });
    }

    /** The page's list as last loaded; empty when it was not loaded. */
    public List<MediaMetadataCompat> getPageList(String pageType) {
        List<MediaMetadataCompat> list = pages.get(pageType);
        return list == null ? new ArrayList<MediaMetadataCompat>() : list;
    }

    /**
     * The item's source: its file when it was downloaded, else the URL the server gives for its
     * token under its current play policy.
     */
    public void requestSource(MediaMetadataCompat item, final SourceCallback callback) {
        String file = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
        if (file != null) {
            callback.onSource(file);
            return;
        }
        AudioDetailBean detail = JsonUtil.fromJson(item.getString(KEY_AUDIO_DETAIL), AudioDetailBean.class);
        List<AudioPlayPolicyBean> policies = detail.getAudioPlayPolicyBeanList();
        String policyId = policies == null || policies.isEmpty() ? null
                : policies.get(detail.getCurrentPlayPolicyPosition()).getPlayPolicyId();
        api().getAudioUrl(detail.getAudioId(), detail.getAudioToken(), policyId)
                .compose(RxSchedulers.<BaseResponse<String>>ioToMain())
                .subscribe(new Request<String>() {
                    @Override
                    public void onSuccess(BaseResponse<String> response) {
                        callback.onSource(response.data);
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        callback.onSource(null);
                    }
                });
    }

    public void release() {
        requests.clear();
        pages.clear();
    }

    private Api api() {
        return NetworkManager.getInstance().create(Api.class);
    }

    private List<MediaMetadataCompat> keep(String pageType, List<JsonObject> items) {
        List<MediaMetadataCompat> list = new ArrayList<>();
        for (JsonObject item : items) {
            list.add(toMetadata(item, pageType, null));
        }
        pages.put(pageType, list);
        return list;
    }

    /** A finished download, played from its file (netUsage 2). */
    private static JsonObject downloadItem(DownloadInfo info) {
        JsonObject item = new JsonObject();
        item.addProperty("audioId", Integer.parseInt(info.getAudioId()));
        item.addProperty("audioName", info.getAudioName());
        item.addProperty("audioAlbumId", info.getAudioAlbumId());
        item.addProperty("audioAlbumName", info.getAudioAlbumName());
        item.addProperty("audioPlayLen", info.getAudioPlayLength());
        item.addProperty("audioDownloadRateKey", info.getAudioRateKey());
        item.addProperty("audioDownloadPolicyId", info.getAudioPolicyId());
        item.addProperty("fileLength", info.getFileLength());
        item.addProperty("netUsage", 2);
        return item;
    }

    private static JsonObject recordItem(AudioRecordBean record) {
        JsonObject item = new JsonObject();
        item.addProperty("audioId", record.getAudioId());
        item.addProperty("audioName", record.getName());
        item.addProperty("audioAlbumId", record.getAlbumId());
        item.addProperty("audioAlbumName", record.getAlbumName());
        item.addProperty("audioPlayLen", String.valueOf(record.getPlayLen()));
        put(item, "audioToken", record.getAudioToken());
        put(item, "audioSourceType", record.getAudioBelongPage());
        put(item, "audioBelongPlayQueueBeanString", record.getAudioBelongPlayQueueBeanString());
        return item;
    }

    /** The item with its page's fields, as the service lists and plays it; file: its download. */
    private static MediaMetadataCompat toMetadata(JsonObject item, String pageType, String file) {
        item.addProperty("audioBelongPage", pageType);
        put(item, "audioSourceType", pageType);
        put(item, "audioBelongPlayQueueBeanString", pageType);
        put(item, "audioToken", String.valueOf(item.has("audioId") ? item.get("audioId").getAsInt() : 0));
        AudioDetailBean detail = JsonUtil.fromJson(item.toString(), AudioDetailBean.class);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, detail.getAudioToken())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, detail.getAudioName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, detail.getAudioAlbumName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, file == null
                        ? MediaDescriptionCompat.STATUS_NOT_DOWNLOADED : MediaDescriptionCompat.STATUS_DOWNLOADED)
                .putString(KEY_AUDIO_DETAIL, item.toString());
        if (file != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, file);
        }
        if (detail.getAudioPlayLen() != null) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Long.parseLong(detail.getAudioPlayLen()) * 1000);
        }
        MediaMetadataCompat metadata = builder.build();
        // The description (built once and kept) copies only the download status into its extras:
        // the details join them there, so the browsed items and the queue carry them.
        metadata.getDescription().getExtras().putString(KEY_AUDIO_DETAIL, item.toString());
        return metadata;
    }

    /** Adds the field unless the item has it or the value is null. */
    private static void put(JsonObject item, String name, String value) {
        if (value != null && !item.has(name)) {
            item.addProperty(name, value);
        }
    }

    /** A request that is dropped on {@link #release()}. */
    private abstract class Request<T> extends BaseObserver<T> {
        @Override
        public void onSubscribe(Disposable d) {
            requests.add(d);
        }
    }
}
