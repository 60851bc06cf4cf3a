// Stand-in for a loaded full-screen (interstitial) ad (com.bytedance.sdk.openadsdk.TTFullScreenVideoAd): a show
// displays nothing and reports, on the main thread, the impression and then the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdClose();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        TTAdSdk.post(() -> {
            listener.onAdShow();
            listener.onAdClose();
        });
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager("8", TTAdSdk.ecpm);
    }
}
