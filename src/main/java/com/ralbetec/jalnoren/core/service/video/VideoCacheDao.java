package com.ralbetec.jalnoren.core.service.video;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The cached videos, one record a video.
 */
public final class VideoCacheDao {

    private VideoCacheDao() {
    }

    /** The video's cache record, or null. */
    public static VideoCacheBean get(int videoId) {
        return DataSupport.where("videoId = ?", String.valueOf(videoId)).findFirst(VideoCacheBean.class);
    }

    /** Every cache record, the last written or played first. */
    public static List<VideoCacheBean> getAll() {
        return DataSupport.order("date desc").find(VideoCacheBean.class);
    }

    /** Records the cache, in place of the video's earlier one. */
    public static void save(VideoCacheBean bean) {
        DataSupport.deleteAll(VideoCacheBean.class, "videoId = ?", String.valueOf(bean.getVideoId()));
        bean.save();
    }

    /** Marks the cache as played now. */
    public static void update(VideoCacheBean bean) {
        bean.date = System.currentTimeMillis();
        bean.save();
    }
}
