package com.ralbetec.jalnoren.core.service.video;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The video play history: one record for each video of an album (topic 0: a video on its own).
 */
public final class VideoRecordDao {

    private VideoRecordDao() {
    }

    /** The album's last played video, or null. */
    public static VideoRecordBean get(int topicId) {
        return DataSupport.where("topicId = ?", String.valueOf(topicId)).order("date desc").findFirst(VideoRecordBean.class);
    }

    /** The whole history, the last played first. */
    public static List<VideoRecordBean> queryAll() {
        return DataSupport.order("date desc").find(VideoRecordBean.class);
    }

    /** Records a play, in place of the video's earlier record in the same album. */
    public static void save(VideoRecordBean bean) {
        DataSupport.deleteAll(VideoRecordBean.class, "topicId = ? and videoId = ?",
                String.valueOf(bean.getTopicId()), String.valueOf(bean.getVideoId()));
        bean.save();
    }
}
