/*
 * Reply shape whose data is a UserVipData, with PublicData's code and msg.
 */
package com.calbevik.common.model.vip;

import com.calbevik.common.model.PublicData;

public class UserVipModel extends PublicData<UserVipData> {
}
