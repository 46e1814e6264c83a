/*
 * Holds a tab and a state code, both fixed when the event is built and only read back through
 * getters; neither value is checked against a range.
 */
package com.ralbetec.jalnoren.android.videorecord.event;

/**
 * 列表告诉最近播放页自己的状态：tab 0 视频页、1 音频页；state 0 无记录（隐藏管理按钮）、1 有记录（"管理"）、2 编辑中（"取消"）。
 */
public class RecordStateEvent {
    private final int tab;
    private final int state;

    public RecordStateEvent(int tab, int state) {
        this.tab = tab;
        this.state = state;
    }

    public int getTab() {
        return tab;
    }

    public int getState() {
        return state;
    }
}
