/*
 * Builds one AlertDialog in the constructor and routes each way it can end to the
 * ConfirmDialogListener: the positive button to onConfirm, the negative button to onCancel, and a
 * cancel to onClose. onDismiss then follows whichever of these happened. Subclasses reach the
 * built dialog through the protected field, so they can add a view or buttons before show() is
 * called.
 */
package com.ralbetec.jalnoren.core.service.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * Asks the user to confirm: a title, a message (HTML), "取消" and "确认".
 */
public class ConfirmDialog {
    protected final AlertDialog dialog;

    public ConfirmDialog(Context context, final ConfirmDialogListener listener, boolean cancelable, String title, String message) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setCancelable(cancelable)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onClose();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onDismiss();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
