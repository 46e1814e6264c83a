package com.ralbetec.jalnoren.core.service.widget.dialog;

/**
 * Told what the user did with a {@link ConfirmDialog}: confirmed, cancelled, or closed it without
 * choosing (Back, a tap outside); {@link #onDismiss()} follows each of them.
 */
public abstract class ConfirmDialogListener {

    public abstract void onConfirm();

    public void onCancel() {
    }

    public void onClose() {
    }

    public void onDismiss() {
    }
}
