/*
 * Loads and shows full-screen video ads through one shared instance. loadAd requests a slot built
 * from the app's ad settings and, only on success, stores the ad with its activity, slot name and
 * listener. showInterstitialFullAd shows that stored ad once, clearing the stored state first, and
 * uploads the shown eCPM under the slot name on impression. A later successful load replaces an ad
 * not yet shown. buildSlot is shared with RewardVideoAdUtil and BaseActivity to turn ids into an
 * SDK request.
 */
package com.calbevik.common.ad.util;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.calbevik.common.CApplication;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.uploadPriceUtil.UpdateAdPriceUtil2;

/**
 * 插屏（全屏视频）广告：loadAd 加载，加载成功后 showInterstitialFullAd 展示最近加载的那一条。
 */
public class InterstitialAdUtil {
    private static InterstitialAdUtil instance;

    // The last loaded ad with the activity, slot and listener of its own load.
    private TTFullScreenVideoAd ad;
    private Activity activity;
    private String slotName;
    private IntersititialAdListener listener;

    public static InterstitialAdUtil getInstance() {
        if (instance == null) {
            instance = new InterstitialAdUtil();
        }
        return instance;
    }

    /**
     * On error the listener hears adLoadFail. On success the fields are set before adLoaded, so
     * the listener may call showInterstitialFullAd right away.
     */
    public void loadAd(Activity activity, String slotName, IntersititialAdListener listener) {
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(buildSlot(slotName), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("InterstitialAdUtil", "load fail " + code + ":" + message);
                listener.adLoadFail();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd loaded) {
                ad = loaded;
                InterstitialAdUtil.this.activity = activity;
                InterstitialAdUtil.this.slotName = slotName;
                InterstitialAdUtil.this.listener = listener;
                listener.adLoaded();
            }
        });
    }

    /** The SDK's request for a slot: its placement and scene ids from the ad settings. */
    static AdSlot buildSlot(String slotName) {
        // Both ids come from CApplication's slot settings, so an unknown slot gives empty strings
        // for both.
        return buildSlot(CApplication.getInstance().getPlacementId(slotName), CApplication.getInstance().getSceneId(slotName));
    }

    /** The SDK's request for a placement id and a scene id. */
    public static AdSlot buildSlot(String placementId, String scenarioId) {
        // The placement id becomes the slot's code id, and the scenario id goes in the mediation
        // part.
        return new AdSlot.Builder()
                .setCodeId(placementId)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setScenarioId(scenarioId)
                        .build())
                .build();
    }

    /**
     * Does nothing when no ad is loaded or the last one was already shown.
     */
    public void showInterstitialFullAd() {
        if (ad == null) {
            return;
        }
        // The locals keep this ad's activity, slot and listener for the callbacks below. The
        // fields are cleared next, and a new load may overwrite them before this ad closes.
        TTFullScreenVideoAd showAd = ad;
        Activity showActivity = activity;
        String showSlot = slotName;
        IntersititialAdListener showListener = listener;
        // 一条广告只展示一次
        ad = null;
        activity = null;
        listener = null;
        showAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                // The impression's eCPM, as given by the mediation manager, is uploaded under the
                // slot name of this ad's load.
                UpdateAdPriceUtil2.getInstance().uploadPrice(showActivity, showAd.getMediationManager().getShowEcpm(), showSlot);
            }

            @Override
            public void onAdClose() {
                showListener.adClose();
            }
        });
        showAd.showFullScreenVideoAd(showActivity);
    }
}
