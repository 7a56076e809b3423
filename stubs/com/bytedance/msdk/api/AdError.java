/*
 * Stand-in for the GroMore mediation ad SDK: the error a failed load or show reports.
 */
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
