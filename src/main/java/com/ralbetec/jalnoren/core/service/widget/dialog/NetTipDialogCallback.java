package com.ralbetec.jalnoren.core.service.widget.dialog;

/**
 * Told what the parent did with a {@link NetTipDialog}: answered right ({@link #onConfirm()}),
 * cancelled, or closed it; {@link #onDismiss()} follows each of them.
 */
public abstract class NetTipDialogCallback extends ConfirmDialogListener {
}
