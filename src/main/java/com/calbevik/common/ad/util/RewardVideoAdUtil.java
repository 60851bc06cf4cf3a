/*
 * Loads and shows rewarded video ads through one shared instance, using the same load-then-show
 * pattern and the same buildSlot as InterstitialAdUtil. loadAd stores the loaded ad with its slot
 * name and listener only on success. showAd shows it once in the activity passed to showAd,
 * clearing the stored ad first. During the show it uploads the eCPM on impression and forwards
 * reward validity and close to the listener of that load.
 */
package com.calbevik.common.ad.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calbevik.common.ad.myinterface.RewardVideoExListener;
import com.calbevik.common.ad.util.uploadPriceUtil.UpdateAdPriceUtil2;

/**
 * 激励视频广告：loadAd 加载，加载成功后 showAd 展示最近加载的那一条。
 */
public class RewardVideoAdUtil {
    private static RewardVideoAdUtil instance;

    // The last loaded ad with the slot and listener of its own load.
    private TTRewardVideoAd ad;
    private String slotName;
    private RewardVideoExListener listener;

    public static RewardVideoAdUtil getInstance() {
        if (instance == null) {
            instance = new RewardVideoAdUtil();
        }
        return instance;
    }

    /**
     * The argument order differs from InterstitialAdUtil.loadAd: slot name first, then activity.
     * On error the listener gets the SDK message; on success the fields are set before
     * onRewardedVideoAdLoaded.
     */
    public void loadAd(String slotName, Activity activity, RewardVideoExListener listener) {
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(InterstitialAdUtil.buildSlot(slotName), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("RewardVideoAdUtil", "load fail " + code + ":" + message);
                listener.onRewardFailed(message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd loaded) {
                ad = loaded;
                RewardVideoAdUtil.this.slotName = slotName;
                RewardVideoAdUtil.this.listener = listener;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /**
     * The activity given here, not the one used for loading, hosts the ad and is passed to the
     * price upload. Nothing happens without a loaded ad.
     */
    public void showAd(Activity activity) {
        if (ad == null) {
            return;
        }
        // The locals keep the ad, slot and listener for the callbacks, because the fields are
        // cleared next.
        TTRewardVideoAd showAd = ad;
        String showSlot = slotName;
        RewardVideoExListener showListener = listener;
        // 一条广告只展示一次
        ad = null;
        listener = null;
        showAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                UpdateAdPriceUtil2.getInstance().uploadPrice(activity, showAd.getMediationManager().getShowEcpm(), showSlot);
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // Only the validity is passed on; the reward type and extra info go no further.
                showListener.onReward(isRewardValid);
            }

            @Override
            public void onAdClose() {
                showListener.onClose();
            }
        });
        showAd.showRewardVideoAd(activity);
    }
}
