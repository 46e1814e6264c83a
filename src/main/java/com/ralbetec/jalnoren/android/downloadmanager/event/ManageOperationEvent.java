package com.ralbetec.jalnoren.android.downloadmanager.event;

/**
 * The offline tab's manage button, to a list: operation 1 enters edit mode, 2 leaves it.
 */
public class ManageOperationEvent extends ManageEvent {

    public ManageOperationEvent(int pageType, int operation) {
        super(pageType, operation);
    }
}
