package com.ralbetec.jalnoren.android.main.splash;

/**
 * Presenter of the splash screen. The screen decides its ad and the next screen itself and shows
 * nothing the presenter would tell it, so starting has no work of its own.
 */
public class SplashPresenter extends SplashContract.Presenter {

    @Override
    public void start() {
    }
}
