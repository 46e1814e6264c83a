package com.ralbetec.jalnoren.android.videoplay.mvp;

import com.ralbetec.jalnoren.android.videoplay.bean.VideoAlbumDetailBean;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;

/**
 * The player page and its presenter: the album to play.
 */
public interface VideoContract {

    interface View {
        void onVideoAlbumLoaded(VideoAlbumDetailBean details);

        void onVideoAlbumError();
    }

    abstract class Presenter extends BasePresenter<View> {

        /** Loads the album (topic) of the column, its covers for a screen of the size given. */
        public abstract void getVideoAlbum(int columnId, int topicId, int height, int width);
    }
}
