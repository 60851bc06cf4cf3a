// Stand-in for the Pangle / GroMore ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk). No ad is ever
// shown: a load fills, a show reports the impression with the eCPM set here, then (reward video) the reward,
// then close. Only the members the app calls exist.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    static String ecpm = "250000";

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Stand-in only: the eCPM (fen per 1000 impressions, as the SDK reports it) of every later impression. */
    public static void setEcpm(String value) {
        ecpm = value;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
