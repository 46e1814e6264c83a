package com.ralbetec.jalnoren.android.videoplay.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ralbetec.jalnoren.android.videoplay.R;
import com.ralbetec.jalnoren.android.videoplay.param.AnchorView;
import com.ralbetec.jalnoren.android.videoplay.param.PopupContentView;

/**
 * A popup over the player page, from its content's layout; the view {@code video_popup_close} of
 * the layout, where it has one, closes it. The listener hears when it closes.
 */
public class VideoPopup {
    private final PopupWindow popupWindow;
    private final View contentView;

    public VideoPopup(PopupContentView content, final PopupListener listener) {
        contentView = LayoutInflater.from(content.getActivity()).inflate(content.getLayoutRes(), null);
        contentView.setSystemUiVisibility(content.getWindow().getDecorView().getSystemUiVisibility());
        popupWindow = new PopupWindow(contentView, content.getWidth(), content.getHeight(), content.isFocusable());
        popupWindow.setOutsideTouchable(content.isOutsideTouchable());
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss(popupWindow);
                }
            }
        });
        dismissOn(R.id.video_popup_close, null);
    }

    public void show(AnchorView anchor) {
        popupWindow.showAtLocation(anchor.getAnchor(), anchor.getGravity(), anchor.getX(), anchor.getY());
    }

    /** The layout's exit and continue views close the popup, then run their actions. */
    protected void onChoice(Runnable exit, Runnable proceed) {
        dismissOn(R.id.video_tv_popup_exit, exit);
        dismissOn(R.id.video_tv_popup_continue, proceed);
    }

    /** A tap on the view closes the popup, then runs the action (if any). */
    protected void dismissOn(int viewId, final Runnable action) {
        View view = contentView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (action != null) {
                        action.run();
                    }
                }
            });
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public View getContentView() {
        return contentView;
    }

    /** Hears when the popup closes. */
    public interface PopupListener {
        void onDismiss(PopupWindow window);
    }
}
