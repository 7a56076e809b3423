/*
 * Stand-in for the MSA OAID SDK's IdSupplier (a device-id service that cannot be had here): whether
 * the device supports the ids, and its OAID.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
