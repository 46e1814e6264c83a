package com.ralbetec.jalnoren.core.service.record;

import org.litepal.crud.DataSupport;

/**
 * An entry of a play history: stored with the time it was played, and ordered by that time, the
 * oldest first. The history page's selection and row position are not stored.
 */
public class RecordBean extends DataSupport implements Comparable<RecordBean> {
    private long date;
    private transient String position;
    private transient boolean selected;

    public void setDate(long date) {
        this.date = date;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(RecordBean other) {
        return Long.compare(date, other.date);
    }
}
