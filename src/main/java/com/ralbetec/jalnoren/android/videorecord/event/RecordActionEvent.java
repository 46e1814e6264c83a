/*
 * Holds a page type and an action code, both fixed when the event is built and only read back
 * through getters; neither value is checked against a range.
 */
package com.ralbetec.jalnoren.android.videorecord.event;

/**
 * 最近播放页的管理按钮发给列表的操作：type 0 视频页、1 音频页；action 1 进入编辑、2 退出编辑。
 */
public class RecordActionEvent {
    private final int type;
    private final int action;

    public RecordActionEvent(int type, int action) {
        this.type = type;
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }
}
