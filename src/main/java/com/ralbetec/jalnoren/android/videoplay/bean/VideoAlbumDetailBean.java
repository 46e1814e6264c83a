package com.ralbetec.jalnoren.android.videoplay.bean;

import com.ralbetec.jalnoren.core.mvp.BaseModel;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;

import java.util.List;

/**
 * An album as the server gives it: its name, its introduction and its videos in order.
 */
public class VideoAlbumDetailBean extends BaseModel {
    private String albumName;
    private String albumIntro;
    private List<VideoDetailBean> list;

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public List<VideoDetailBean> getList() {
        return list;
    }
}
