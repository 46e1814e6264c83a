package com.ralbetec.jalnoren.android.main.splash;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;

/**
 * The splash screen's MVP pair: the screen ({@link View}) and its presenter, which the screen
 * starts on its first resume.
 */
public interface SplashContract {

    /** The splash screen. */
    interface View {
    }

    /** The splash screen's presenter. */
    abstract class Presenter extends BasePresenter<View> {
        public abstract void start();
    }
}
