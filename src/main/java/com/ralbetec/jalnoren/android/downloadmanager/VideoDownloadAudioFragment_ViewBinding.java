package com.ralbetec.jalnoren.android.downloadmanager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoDownloadAudioFragment_ViewBinding implements Unbinder {
    private VideoDownloadAudioFragment target;

    private View viewSelect;
    private View viewDelete;

    /**
     * Every view is required: a missing id throws, with the field name in the message. Debouncing
     * listeners collapse rapid repeated taps, so one burst does not run select or delete twice.
     */
    @UiThread
    public VideoDownloadAudioFragment_ViewBinding(final VideoDownloadAudioFragment target, View source) {
        this.target = target;

        View view;
        target.rv_video_action = Utils.findRequiredViewAsType(source, R.id.download_rv_video_action, "field 'rv_video_action'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.download_tv_select, "field 'tv_select' and method 'select'");
        target.tv_select = Utils.castView(view, R.id.download_tv_select, "field 'tv_select'", TextView.class);
        viewSelect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.select();
            }
        });
        view = Utils.findRequiredView(source, R.id.download_tv_delete, "field 'tv_delete' and method 'delete'");
        target.tv_delete = Utils.castView(view, R.id.download_tv_delete, "field 'tv_delete'", TextView.class);
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delete();
            }
        });
        target.ll_action = Utils.findRequiredViewAsType(source, R.id.download_ll_action, "field 'll_action'", LinearLayout.class);
        target.tv_move_download = Utils.findRequiredViewAsType(source, R.id.download_tv_move_download, "field 'tv_move_download'", TextView.class);
        target.ll_include_controller = Utils.findRequiredViewAsType(source, R.id.download_ll_include_controller, "field 'll_include_controller'", LinearLayout.class);
    }

    /**
     * May be called only once; a second call throws. Nulling the fields and click listeners drops
     * the references between the views and the fragment once its view is gone.
     */
    @Override
    @CallSuper
    public void unbind() {
        VideoDownloadAudioFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_video_action = null;
        target.tv_select = null;
        target.tv_delete = null;
        target.ll_action = null;
        target.tv_move_download = null;
        target.ll_include_controller = null;

        viewSelect.setOnClickListener(null);
        viewSelect = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;

    }
}
