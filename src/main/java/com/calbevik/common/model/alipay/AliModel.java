/*
 * Reply shape whose data is an AliData, with PublicData's code and msg.
 */
package com.calbevik.common.model.alipay;

import com.calbevik.common.model.PublicData;

public class AliModel extends PublicData<AliData> {
}
