/*
 * Stand-in for the OAID device-id SDK (MSA): gives the install's device id.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
