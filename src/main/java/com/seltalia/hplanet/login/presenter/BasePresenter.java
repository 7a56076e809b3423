package com.seltalia.hplanet.login.presenter;

import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.api.ApiService;

/**
 * A presenter talks to the server for one view; the view is attached while it is shown, and a
 * reply that arrives after detachView must not touch it.
 */
public abstract class BasePresenter<V> {
    protected V view;
    protected WenshuApplication application = WenshuApplication.getContext();
    protected ApiService apiService = application.getDataManager();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public boolean isViewDetached() {
        return view == null;
    }
}
