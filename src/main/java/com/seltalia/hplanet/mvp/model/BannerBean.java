package com.seltalia.hplanet.mvp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The promotion tiles of the "my" tab: each names where it leads (toUrl: a screen key, or a web
 * page with url and title) and the picture it shows.
 */
public class BannerBean implements Serializable {

    /**
     * Starts empty rather than null, though setList can replace it with null.
     */
    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Replaces the list itself, not its contents.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One tile. Every field is null until it is set.
     */
    public static class ListBean implements Serializable {
        private String toUrl;
        private String url;
        private String title;
        private String icon;

        public String getToUrl() {
            return toUrl;
        }

        public void setToUrl(String toUrl) {
            this.toUrl = toUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
