/*
 * Callbacks RewardVideoAdUtil gives: loaded, load failure message, reward validity and close.
 */
package com.calbevik.common.ad.myinterface;

public interface RewardVideoExListener {
    void onRewardedVideoAdLoaded();

    void onRewardFailed(String msg);

    void onReward(boolean isReward);

    void onClose();
}
