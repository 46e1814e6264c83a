package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT (Tencent ad network) SDK's banner. The real view fetches an ad from the
 * network; this one is a plain placeholder (a blue bar with the word "广告") that answers its own
 * load on the main thread: no ad without an app id and a position id, else the ad is received. A
 * tap on it is the ad's click; after {@code destroy} it reports nothing.
 */
public class BannerView extends TextView {
    /** The error code of a load that had no ids to ask with. */
    private static final int NO_AD = 1;

    private final String appId;
    private final String posId;
    private AbstractBannerADListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("广告");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) {
                    listener.onADClicked();
                }
            }
        });
    }

    /** Seconds between the SDK's own refreshes; the stand-in never refreshes on its own. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(NO_AD, "no ad: app id or position id missing"));
                } else {
                    listener.onADReceiv();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
