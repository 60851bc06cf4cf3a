/*
 * Reply shape whose data is the list of VipData plans.
 */
package com.calbevik.common.model.vip;

import com.calbevik.common.model.PublicData;
import java.util.List;

public class VipModel extends PublicData<List<VipData>> {
}
