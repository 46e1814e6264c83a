package com.ralbetec.jalnoren.core.service.baseview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.service.BaseActivity;
import com.ralbetec.jalnoren.core.widget.state.StateViewManager;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments. It inflates {@link #getLayoutId()} inside state views (content,
 * loading, empty), binds the views with ButterKnife, creates the presenter, then calls
 * {@link #initView} and {@link #initListener()}. A fragment is visible while it is resumed, its
 * page in a pager is the current one, it is not hidden and its parent fragment is visible;
 * {@link #onVisibilityChanged(boolean)} tells each change, and {@link #loadData()} runs on the
 * first visibility (or at once when {@link #isLazyLoad()} is false).
 */
public abstract class BaseVisibilityFragment extends Fragment {
    protected BaseActivity activity;
    protected Context mContext;
    protected BasePresenter presenter;
    private final List<BaseVisibilityFragment> visibilityListeners = new ArrayList<>();
    private StateViewManager stateView;
    private Unbinder unbinder;
    private String errorMessage;
    private boolean resumed;
    private boolean visible;
    private boolean loaded;

    protected abstract int getLayoutId();

    protected abstract BasePresenter createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createContentView(inflater, container, savedInstanceState);
        return stateView.getView();
    }

    /** Inflates the page's layout inside its state views. */
    protected void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateView = new StateViewManager(inflater.inflate(getLayoutId(), container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        if (isShowLoadingView()) {
            showLoading();
        }
        initView(view, savedInstanceState);
        initListener();
        if (!isLazyLoad()) {
            loaded = true;
            loadData();
        }
    }

    protected void initView(View view, Bundle savedInstanceState) {
    }

    protected void initListener() {
    }

    /** Loads the page's data. */
    public void loadData() {
    }

    /** False loads the data as soon as the views exist, not on the first visibility. */
    protected boolean isLazyLoad() {
        return true;
    }

    /** True shows the loading view from the start, until the page shows its content. */
    protected boolean isShowLoadingView() {
        return false;
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    /** Makes a child fragment follow this fragment's visibility. */
    public void addOnVisibilityChangedListener(BaseVisibilityFragment child) {
        visibilityListeners.add(child);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        checkVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        checkVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkVisibility();
    }

    private void checkVisibility() {
        Fragment parent = getParentFragment();
        boolean now = resumed && getUserVisibleHint() && !isHidden()
                && !(parent instanceof BaseVisibilityFragment && !((BaseVisibilityFragment) parent).visible);
        if (now == visible) {
            return;
        }
        visible = now;
        if (visible && !loaded) {
            loaded = true;
            loadData();
        }
        onVisibilityChanged(visible);
        for (BaseVisibilityFragment child : visibilityListeners) {
            child.checkVisibility();
        }
    }

    public void showContentView() {
        stateView.showContent();
    }

    public void showLoading() {
        stateView.showLoading();
    }

    /** Shows the message in place of the content; with retry, tapping it loads the data again. */
    public void showEmptyView(String message, boolean retry) {
        stateView.showEmpty(message, retry ? new Runnable() {
            @Override
            public void run() {
                showLoading();
                loadData();
            }
        } : null);
    }

    /** Keeps the failure's message for {@link #showErrorView()}. */
    public void handleError(ErrorEntity error) {
        errorMessage = error.message;
    }

    /** Shows the last failure, tapping it retries. */
    public void showErrorView() {
        showEmptyView(errorMessage == null ? "网络异常，点击重试" : errorMessage, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
        unbinder.unbind();
    }
}
