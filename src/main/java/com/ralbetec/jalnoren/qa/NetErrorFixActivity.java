/*
 * Shows a screen that reuses the base activity's toolbar. The left toolbar text gets a back arrow
 * icon and closes the screen when tapped, and the title text is set to a fixed string. No
 * presenter is created and retry does nothing.
 */
package com.ralbetec.jalnoren.qa;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.BaseActivity;
import com.ralbetec.jalnoren.growup.R;

public class NetErrorFixActivity extends BaseActivity {
    private TextView backView;
    private TextView solutionView;
    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_qafor_net;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Toolbar views provided by the base activity
        backView = (TextView) getToolbarLeftView();
        solutionView = (TextView) getToolbarTitleView();
        // Either toolbar view may be null, so each setup step is skipped when its view is absent.
        if(backView != null){
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.replaceable_drawable_back);
            // Bounds must be set here because setCompoundDrawables, unlike its intrinsic-bounds
            // variant, draws nothing for a drawable without bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The padding between icon and text is in pixels, not dp.
            backView.setCompoundDrawablePadding(12);
            backView.setCompoundDrawables(drawable, null, null, null);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if(solutionView != null){
            solutionView.setText("解决方案");
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    public void onRetry() {

    }
}
