package com.ralbetec.jalnoren.android.recommend.column;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.mvp.BaseView;

/**
 * The home tab's MVP pair: the page shows the columns its presenter loads.
 */
public interface ColumnContract {

    /** The page of the columns. */
    interface View<T> extends BaseView {
        void showColumns(T columns);
    }

    /** Loads the columns; with needCache an answer the app received lately may stand in. */
    abstract class Presenter<T> extends BasePresenter<View<T>> {
        public abstract void loadColumns(boolean needCache);
    }
}
