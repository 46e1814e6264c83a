package com.ralbetec.jalnoren.core.mvp;

/**
 * Presenter of a page (MVP): the page attaches itself as the view when it is created and detaches
 * when it is destroyed, so answers that come later reach no dead page.
 *
 * @param <V> the page's view interface
 */
public abstract class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
