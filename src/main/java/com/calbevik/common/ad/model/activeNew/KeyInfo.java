package com.calbevik.common.ad.model.activeNew;

/**
 * One reporting threshold: the ad type it counts, the minimum eCPM, shows (ipu), revenue (ltv)
 * and payment, whether registration is required (reallyBehavior 1), and the behaviour it reports.
 */
public class KeyInfo {
    private long id;
    private String adType;
    private float ecpm;
    private int ipu;
    private float ltv;
    private float payValue;
    private int reallyBehavior;
    private int behaviorType;

    public long getId() {
        return id;
    }

    public String getAdType() {
        return adType;
    }

    public float getEcpm() {
        return ecpm;
    }

    public int getIpu() {
        return ipu;
    }

    public float getLtv() {
        return ltv;
    }

    public float getPayValue() {
        return payValue;
    }

    public int getReallyBehavior() {
        return reallyBehavior;
    }

    public int getBehaviorType() {
        return behaviorType;
    }
}
