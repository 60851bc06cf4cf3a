// Stand-in for a loaded splash ad (com.bytedance.sdk.openadsdk.CSJSplashAd): a show puts nothing into the
// container and reports, on the main thread, the impression and then the close.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private SplashAdListener listener;

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        TTAdSdk.post(() -> {
            listener.onSplashAdShow(this);
            listener.onSplashAdClose(this, 1);
        });
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager("3", TTAdSdk.ecpm);
    }
}
