package com.ralbetec.jalnoren.core.service.record;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The audio play history: one record for each audio of an album played from a page.
 */
public final class AudioRecordDao {

    private AudioRecordDao() {
    }

    /** The record of the audio in the album, played from the page; or null. */
    public static AudioRecordBean query(int audioId, long albumId, String belongPage) {
        return DataSupport.where("audioId = ? and albumId = ? and audioBelongPage = ?", String.valueOf(audioId),
                String.valueOf(albumId), belongPage).findFirst(AudioRecordBean.class);
    }

    /** The whole history, the last played first. */
    public static List<AudioRecordBean> queryAll() {
        return DataSupport.order("date desc").find(AudioRecordBean.class);
    }

    /** Records a play now, in place of the earlier record of the audio in the album from the page. */
    public static void save(AudioRecordBean bean) {
        AudioRecordBean old = query(bean.getAudioId(), bean.getAlbumId(), bean.getAudioBelongPage());
        if (old != null) {
            old.delete();
        }
        bean.setDate(System.currentTimeMillis());
        bean.save();
    }
}
