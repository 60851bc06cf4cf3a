/*
 * Activation reply: PublicData carrying an ActiveData, read by CApplication.active().
 */
package com.calbevik.common.ad.model.activeNew;

import com.calbevik.common.model.PublicData;

public class ActiveModel extends PublicData<ActiveData> {
}
