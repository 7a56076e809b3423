/*
 * Stand-in for the GroMore mediation ad SDK: names the views of a self-rendered ad's layout.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

public class GMViewBinder {
    private final int layoutId;
    /**
     * These ids are private with no getters, so nothing here reads them back; the SDK reads a
     * binder's ids to bind a self-rendered ad's views.
     */
    private int titleId;
    private int sourceId;
    private int mainImageId;
    private int logoLayoutId;
    private int callToActionId;
    private int iconImageId;
    private int mediaViewId;

    private GMViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final GMViewBinder binder;

        public Builder(int layoutId) {
            binder = new GMViewBinder(layoutId);
        }

        public Builder titleId(int id) {
            binder.titleId = id;
            return this;
        }

        public Builder sourceId(int id) {
            binder.sourceId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            binder.mainImageId = id;
            return this;
        }

        public Builder logoLayoutId(int id) {
            binder.logoLayoutId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            binder.callToActionId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            binder.iconImageId = id;
            return this;
        }

        public Builder mediaViewIdId(int id) {
            binder.mediaViewId = id;
            return this;
        }

        public GMViewBinder build() {
            return binder;
        }
    }
}
