package com.ralbetec.jalnoren.android.downloadmanager.event;

/**
 * A row of the auto-cache list was selected or unselected in edit mode ("item_select").
 */
public class ItemSelectEvent {
    private final String action;
    private final int position;

    public ItemSelectEvent(String action, int position) {
        this.action = action;
        this.position = position;
    }

    public String getAction() {
        return action;
    }

    public int getPosition() {
        return position;
    }
}
