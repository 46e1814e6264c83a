package com.ralbetec.jalnoren.android.downloadmanager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    target.vp_video_download_cache = Utils.findRequiredViewAsType(source, R.id.download_vp_video_download_cache, "field 'vp_video_download_cache'", ViewPager.class);
    target.pb_memory = Utils.findRequiredViewAsType(source, R.id.download_pb_memory, "field 'pb_memory'", ProgressBar.class);
    target.tv_memory = Utils.findRequiredViewAsType(source, R.id.download_tv_memory, "field 'tv_memory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws. The target is cleared before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp_video_download_cache = null;
    target.pb_memory = null;
    target.tv_memory = null;
  }
}
