// Stand-in for the ad SDK's per-ad mediation manager (com.bytedance.sdk.openadsdk.mediation.manager
// .MediationBaseManager, parent of MediationFullScreenManager / MediationRewardManager): the shown ad's eCPM info.
package com.bytedance.sdk.openadsdk.mediation.manager;

public final class MediationBaseManager {
    private final MediationAdEcpmInfo info;

    public MediationBaseManager(String ritType, String ecpm) {
        info = new MediationAdEcpmInfo("pangle", ritType, ecpm);
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return info;
    }
}
