/*
 * show() sends the id of the last notice shown, kept under "last_id" in the "notice" preferences.
 * When the server answers with a notice, that notice's id is saved before the notice is shown in a
 * NoticeDialog, so the next call asks past it. The dialog gets the title and content only through
 * its arguments.
 */
package com.ralbetec.jalnoren.core.service.module.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;
import com.ralbetec.jalnoren.core.util.LogUtil;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Shows the server's notice to the user once: asks the server for a notice newer than the last
 * one shown and shows it in a dialog.
 */
public final class NoticeManager {
    private static final NoticeManager INSTANCE = new NoticeManager();

    /** The server's notice API. */
    interface Api {
        @GET("app/notice")
        Observable<BaseResponse<Notice>> getNotice(@Query("lastId") int lastId);
    }

    /** One notice. */
    static class Notice {
        int id;
        String title;
        String content;
    }

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, final FragmentManager fragmentManager) {
        final SharedPreferences prefs = context.getSharedPreferences("notice", Context.MODE_PRIVATE);
        // On the first run nothing is stored, so lastId is sent as 0.
        NetworkManager.getInstance().create(Api.class).getNotice(prefs.getInt("last_id", 0))
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<Notice>() {
                    @Override
                    public void onSuccess(BaseResponse<Notice> response) {
                        // Null data means there is no notice. The response may arrive after the
                        // screen has gone, and showing a dialog on a destroyed fragment manager
                        // would fail. In that case the id is not saved either, so the same notice
                        // is asked for again next time.
                        if (response.data != null && !fragmentManager.isDestroyed()) {
                            prefs.edit().putInt("last_id", response.data.id).apply();
                            NoticeDialog dialog = new NoticeDialog();
                            Bundle args = new Bundle();
                            args.putString("title", response.data.title);
                            args.putString("content", response.data.content);
                            // Arguments are used rather than fields so the system can rebuild the
                            // dialog with its text when it recreates the fragment.
                            dialog.setArguments(args);
                            dialog.show(fragmentManager, "notice");
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        LogUtil.warn("NoticeManager", "no notice: " + error);
                    }
                });
    }

    /** The notice's dialog. */
    public static class NoticeDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The content is parsed as HTML, so the server may send markup; the button has no
            // listener and only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setMessage(Html.fromHtml(getArguments().getString("content")))
                    .setPositiveButton("知道了", null)
                    .create();
        }
    }
}
