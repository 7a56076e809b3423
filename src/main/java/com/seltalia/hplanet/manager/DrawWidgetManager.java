package com.seltalia.hplanet.manager;

import android.app.Application;

/**
 * Holds the application for the app's draw widget once the third-party startup has run.
 */
public class DrawWidgetManager {
    private static final DrawWidgetManager INSTANCE = new DrawWidgetManager();
    private Application application;

    public static DrawWidgetManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // A later init replaces the application held here.
        this.application = application;
    }

    /**
     * False until init has been given a non-null application.
     */
    public boolean isInitialized() {
        return application != null;
    }
}
