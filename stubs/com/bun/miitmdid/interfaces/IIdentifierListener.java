/*
 * Stand-in for the MSA OAID SDK's IIdentifierListener (a device-id service that cannot be had here):
 * told whether ids are supported, with the supplier that gives them.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
