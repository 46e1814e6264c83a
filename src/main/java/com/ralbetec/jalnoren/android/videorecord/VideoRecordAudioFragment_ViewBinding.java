package com.ralbetec.jalnoren.android.videorecord;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the fragment's views and its select/delete click handlers. unbind reverses this and may
 * run only once.
 */
public class VideoRecordAudioFragment_ViewBinding implements Unbinder {
  private VideoRecordAudioFragment target;

  private View selectView;

  private View deleteView;

  @UiThread
  public VideoRecordAudioFragment_ViewBinding(final VideoRecordAudioFragment target, View source) {
    this.target = target;

    View view;
    target.rv_audio = Utils.findRequiredViewAsType(source, R.id.record_rv_audio, "field 'rv_audio'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.record_tv_select, "field 'tv_select' and method 'select'");
    target.tv_select = Utils.castView(view, R.id.record_tv_select, "field 'tv_select'", TextView.class);
    // The clickable views are kept so unbind can detach their listeners. DebouncingOnClickListener
    // ignores a second click that arrives before the first is handled.
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.select();
      }
    });
    view = Utils.findRequiredView(source, R.id.record_tv_delete, "field 'tv_delete' and method 'delete'");
    target.tv_delete = Utils.castView(view, R.id.record_tv_delete, "field 'tv_delete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    target.ll_action = Utils.findRequiredViewAsType(source, R.id.record_ll_action, "field 'll_action'", LinearLayout.class);
    target.ll_include_controller = Utils.findRequiredViewAsType(source, R.id.record_ll_include_controller, "field 'll_include_controller'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRecordAudioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a repeated unbind fails fast with IllegalStateException instead
    // of touching cleared fields.
    this.target = null;

    target.rv_audio = null;
    target.tv_select = null;
    target.tv_delete = null;
    target.ll_action = null;
    target.ll_include_controller = null;

    selectView.setOnClickListener(null);
    selectView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
