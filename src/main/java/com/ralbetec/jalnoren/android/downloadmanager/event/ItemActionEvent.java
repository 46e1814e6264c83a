package com.ralbetec.jalnoren.android.downloadmanager.event;

/**
 * A row of the downloaded-video list was selected or unselected in edit mode ("item_select").
 */
public class ItemActionEvent {
    private final String type;
    private final int position;

    public ItemActionEvent(String type, int position) {
        this.type = type;
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
