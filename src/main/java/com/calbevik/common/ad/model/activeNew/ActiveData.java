package com.calbevik.common.ad.model.activeNew;

/**
 * The activation reply: the plan and account of the install, the reporting thresholds by type,
 * and whether the user is natural and the device check is on.
 */
public class ActiveData {
    private String planId;
    private String accountId;
    private KeyInfoByType keyInfoByTypeMap;
    private boolean nature;
    private boolean aliyunDeviceOpen;
    private String aliyunDeviceStatus;

    public String getPlanId() {
        return planId;
    }

    public String getAccountId() {
        return accountId;
    }

    public KeyInfoByType getKeyInfoByTypeMap() {
        return keyInfoByTypeMap;
    }

    public boolean isNature() {
        return nature;
    }

    public boolean isAliyunDeviceOpen() {
        return aliyunDeviceOpen;
    }

    public String getAliyunDeviceStatus() {
        return aliyunDeviceStatus;
    }
}
