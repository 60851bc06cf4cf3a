// Stand-in for the ad SDK's mediation request part (com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot):
// carries the scenario id, which the stand-in does not use.
package com.bytedance.sdk.openadsdk.mediation.ad;

public final class MediationAdSlot {
    public static class Builder {
        public Builder setScenarioId(String scenarioId) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
