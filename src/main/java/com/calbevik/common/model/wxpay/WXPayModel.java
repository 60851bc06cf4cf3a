/*
 * Reply shape whose data is a WXPayData, with PublicData's code and msg.
 */
package com.calbevik.common.model.wxpay;

import com.calbevik.common.model.PublicData;

public class WXPayModel extends PublicData<WXPayData> {
}
