// Stand-in for the ad SDK's eCPM record of a shown ad (com.bytedance.sdk.openadsdk.mediation.manager
// .MediationAdEcpmInfo): network name, ad type and eCPM (fen per 1000 impressions).
package com.bytedance.sdk.openadsdk.mediation.manager;

public final class MediationAdEcpmInfo {
    private final String sdkName;
    private final String ritType;
    private final String ecpm;

    public MediationAdEcpmInfo(String sdkName, String ritType, String ecpm) {
        this.sdkName = sdkName;
        this.ritType = ritType;
        this.ecpm = ecpm;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getRitType() {
        return ritType;
    }

    public String getEcpm() {
        return ecpm;
    }
}
