package com.seltalia.hplanet.login.presenter;

import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.api.ApiService;

/**
 * A model talks to the server with no view of its own.
 */
public abstract class BaseModel {
    protected WenshuApplication application = WenshuApplication.getContext();
    /**
     * Read at construction, so the application's data manager must exist before any model is
     * built.
     */
    protected ApiService apiService = application.getDataManager();
}
