/*
 * Reply data holding the end time of the user's VIP, kept as the string the backend sends.
 */
package com.calbevik.common.model.vip;

public class UserVipData {
    private String endTime;

    public String getEndTime() {
        return endTime;
    }
}
