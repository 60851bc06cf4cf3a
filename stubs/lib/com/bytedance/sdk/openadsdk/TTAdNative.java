// Stand-in for the ad SDK's loader (com.bytedance.sdk.openadsdk.TTAdNative): a load with a code id always fills,
// answering on the main thread; without a code id it fails.
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

/**
 * Any load with a code id fills here with no request, and the splash timeout goes unused, unlike
 * the real SDK, which fetches ads and can fail.
 */
public final class TTAdNative {
    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);
    }

    private static final String NO_CODE_ID = "code id is empty";

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, () -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd()), () -> listener.onError(40006, NO_CODE_ID));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(slot, () -> listener.onRewardVideoAdLoad(new TTRewardVideoAd()), () -> listener.onError(40006, NO_CODE_ID));
    }

    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        answer(slot, () -> listener.onSplashRenderSuccess(new CSJSplashAd()), () -> listener.onSplashLoadFail(new CSJAdError(40006, NO_CODE_ID)));
    }

    private static void answer(AdSlot slot, Runnable fill, Runnable fail) {
        TTAdSdk.post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                fail.run();
            } else {
                fill.run();
            }
        });
    }
}
