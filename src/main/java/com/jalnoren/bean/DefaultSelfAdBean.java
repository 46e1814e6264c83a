/*
 * Parsed form of the local recommendation file: two entry lists, welcomeRe and shutDown, each left
 * null when its key is absent.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * 本地推荐配置（assets中的res/android_zh.json）
 */
public class DefaultSelfAdBean {

    private List<DefaultDataBean> welcomeRe;
    private List<DefaultDataBean> shutDown;

    public List<DefaultDataBean> getWelcomeRe() {
        return welcomeRe;
    }

    public List<DefaultDataBean> getShutDown() {
        return shutDown;
    }
}
