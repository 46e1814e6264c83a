package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the GDT (Tencent ad network) SDK's native express ad view: a plain placeholder (an
 * orange panel with the word "广告" and a grey "关闭" close button in its corner). {@code render}
 * reports success on the main thread, and the ad is exposed once it is rendered and on a window. A
 * tap on the panel is the ad's click, one on the close button its close; after {@code destroy} it
 * reports nothing.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        setBackgroundColor(Color.rgb(0xff, 0xb3, 0x47));
        TextView body = new TextView(context);
        body.setText("广告");
        body.setTextColor(Color.BLACK);
        body.setGravity(Gravity.CENTER);
        body.setMinHeight(120);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        body.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onADClosed(NativeExpressADView.this);
                }
            }
        });
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                rendered = true;
                listener.onRenderSuccess(NativeExpressADView.this);
                expose();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        if (rendered && !exposed && !destroyed && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
