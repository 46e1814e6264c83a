package com.ralbetec.jalnoren.core.service;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.mvp.BaseView;
import com.ralbetec.jalnoren.core.network.NetworkError;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;

/**
 * Base of the MVP fragments: a {@link BaseVisibilityFragment} whose presenter talks to it as its
 * view. {@link #onFragmentResume()} runs each time the fragment becomes visible; a failed request
 * is shown as a message.
 */
public abstract class BaseFragment<P extends BasePresenter<V>, V extends BaseView> extends BaseVisibilityFragment implements BaseView {

    @Override
    protected abstract P createPresenter();

    protected void onFragmentResume() {
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            onFragmentResume();
        }
    }

    @Override
    public void onError(NetworkError error) {
        ToastUtil.show(mContext, error.getMessage());
    }
}
