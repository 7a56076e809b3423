package com.seltalia.hplanet.login.presenter;

import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.api.ApiService;
import com.seltalia.hplanet.manager.RequestManager;
import com.seltalia.hplanet.mvp.model.BaseResponse;
import com.seltalia.library.net.neterror.BaseSubscriber;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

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

    /**
     * Calls the request; while the view is attached, a 200 reply with data goes to loaded, and a
     * refusal, a reply without data or a failed request to failed (when there is one).
     */
    protected <T> void load(Observable<BaseResponse<T>> request, Action1<T> loaded, Action0 failed) {
        // The view is checked when the reply arrives, not when the call starts, so a view detached
        // meanwhile is never called.
        RequestManager.getInstance(application).call(request, new BaseSubscriber<BaseResponse<T>>() {
            @Override
            public void onFailure(com.seltalia.library.net.neterror.Throwable e) {
                if (!isViewDetached() && failed != null) {
                    failed.call();
                }
            }

            @Override
            public void onNext(BaseResponse<T> baseResponse) {
                if (isViewDetached()) {
                    return;
                }
                T data = baseResponse.getData();
                // A 200 reply with null data counts as a failure, so loaded never receives null.
                if (baseResponse.getStatus() == 200 && data != null) {
                    // loaded is required. Only failed may be null, and then every failure is
                    // dropped silently.
                    loaded.call(data);
                } else if (failed != null) {
                    failed.call();
                }
            }
        });
    }
}
