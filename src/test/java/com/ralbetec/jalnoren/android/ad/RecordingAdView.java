/*
 * Implements AdView by appending one short string per callback to calls, so tests compare the
 * order of answers and reports as plain text. Its constructor builds and sets up a Robolectric
 * activity and makes container that activity's content view. manager keeps the latest manager
 * passed to getAdSuccess.
 */
package com.ralbetec.jalnoren.android.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that shows ads, as the splash and the player are to the ad framework: an activity with
 * one ad container, writing down each answer and report it gets.
 */
public class RecordingAdView implements AdView {
    /**
     * Entries keep the order in which callbacks arrive; tests index into it and print it whole.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Field initialisers run in order, so the activity exists before the container that uses it as
     * context.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout container = new FrameLayout(activity);
    public AdManagerInterface manager;

    public RecordingAdView() {
        activity.setContentView(container);
    }

    /**
     * Counts exact matches only, so "load banner1" does not match "load banner2"; returns 0 when
     * nothing matches.
     */
    public int count(String call) {
        int n = 0;
        for (String c : calls) {
            n += c.equals(call) ? 1 : 0;
        }
        return n;
    }

    @Override
    public void getAdSuccess(AdManagerInterface manager) {
        this.manager = manager;
        calls.add("success " + manager.getClass().getSimpleName());
    }

    @Override
    public void getAdFailed(String msg) {
        calls.add("failed");
    }

    @Override
    public void onAdLoad(List<AdBean> list) {
        // Records only the first bean's position; an empty list would throw here.
        calls.add("load " + list.get(0).getPosition());
    }

    @Override
    public void onAdVideoLoad(Object object) {
        calls.add("video");
    }

    @Override
    public void onAdReload(String position, int duration, boolean isLoadFailed) {
        calls.add("reload " + position + " " + duration + " " + isLoadFailed);
    }

    @Override
    public void onAdShow(int platform, int place, int type, String position) {
        // Platform, place and type are concatenated as digits, e.g. 1, 2, 3 with "banner1" gives
        // "show 123 banner1"; multi-digit values would run together.
        calls.add("show " + platform + place + type + " " + position);
    }

    @Override
    public void onAdDismiss(String position) {
        calls.add("dismiss " + position);
    }

    @Override
    public void onAdFailed() {
        calls.add("no ad");
    }

    @Override
    public void onAdClick(int platform, int place, int type, String position) {
        calls.add("click " + platform + place + type + " " + position);
    }

    @Override
    public void onAdAnalyse(String analyse) {
        calls.add("analyse");
    }
}
