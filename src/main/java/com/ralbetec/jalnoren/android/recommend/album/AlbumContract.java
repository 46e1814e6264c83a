package com.ralbetec.jalnoren.android.recommend.album;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.mvp.BaseView;

/**
 * A column's album list, MVP pair: the page shows the pages of albums its presenter loads.
 */
public interface AlbumContract {

    /** The page of the albums. */
    interface View<T> extends BaseView {
        void showAlbums(T albums);
    }

    /** Loads one page (from 0) of a column's albums; with needCache a recent answer may stand in. */
    abstract class Presenter<T> extends BasePresenter<View<T>> {
        public abstract void loadAlbums(int columnId, int pageIndex, int pageSize, boolean needCache);
    }
}
