/*
 * Stand-in for the Coral CPD ad SDK (an ad service that cannot be had here): one download ad, a
 * plain holder of its icon, title and description.
 */
package com.tz.sdk.coral.ad;

public class CoralAD {
    private final String icon;
    private final String title;
    private final String description;

    public CoralAD(String icon, String title, String description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
