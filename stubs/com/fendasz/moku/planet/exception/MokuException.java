/*
 * Stand-in for the Moku task-wall SDK's exception (a vendor service that cannot be had here): thrown
 * by MokuHelper.startSdk when the SDK cannot start.
 */
package com.fendasz.moku.planet.exception;

public class MokuException extends Exception {
    public MokuException(String message) {
        super(message);
    }
}
