/*
 * Reply shape whose data is a Boolean, with PublicData's code and msg.
 */
package com.calbevik.common.ad.model;

import com.calbevik.common.model.PublicData;

public class ReportData extends PublicData<Boolean> {
}
