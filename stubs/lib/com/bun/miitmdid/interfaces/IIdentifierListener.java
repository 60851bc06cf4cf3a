/*
 * Stand-in for the OAID device-id SDK (MSA): the listener that receives the id supplier.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
