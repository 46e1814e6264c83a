package android.support.v4.media;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.util.JsonUtil;

/**
 * Reads back the audio details that {@link AudioProvider} puts on its items.
 */
public final class AudioProviderUtil {

    private AudioProviderUtil() {
    }

    /** The details of a play queue item; null for no item or one without details. */
    public static AudioDetailBean createAudioDetailBeanFromQueueItem(MediaSessionCompat.QueueItem item) {
        Bundle extras = item == null ? null : item.getDescription().getExtras();
        String json = extras == null ? null : extras.getString(AudioProvider.KEY_AUDIO_DETAIL);
        return json == null ? null : JsonUtil.fromJson(json, AudioDetailBean.class);
    }
}
