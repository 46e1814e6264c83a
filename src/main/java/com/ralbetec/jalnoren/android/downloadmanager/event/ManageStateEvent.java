package com.ralbetec.jalnoren.android.downloadmanager.event;

/**
 * A list that shows, to the offline tab's manage button: operation 0 hides the button (the list is
 * empty), 1 shows "管理", 2 shows "取消".
 */
public class ManageStateEvent extends ManageEvent {

    public ManageStateEvent(int pageType, int operation) {
        super(pageType, operation);
    }
}
