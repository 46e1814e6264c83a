package com.ralbetec.jalnoren.android.downloadmanager.event;

/**
 * Between the offline tab's manage button and its lists: the list (0 auto-cache, 1 downloaded
 * audio, 2 downloaded videos) and a number whose sense each subclass gives.
 */
public abstract class ManageEvent {
    private final int pageType;
    private final int operation;

    ManageEvent(int pageType, int operation) {
        this.pageType = pageType;
        this.operation = operation;
    }

    public int getPageType() {
        return pageType;
    }

    public int getOperation() {
        return operation;
    }
}
