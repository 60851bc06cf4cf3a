/*
 * Callbacks InterstitialAdUtil gives for one ad: load success, load failure and close.
 */
package com.calbevik.common.ad.myinterface;

public interface IntersititialAdListener {
    void adLoaded();

    void adLoadFail();

    void adClose();
}
