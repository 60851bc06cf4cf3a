/*
 * OpenVipDialog's choices: update for watch, dismiss for close, exit when the dialog is cancelled.
 */
package com.calbevik.common.myinterface;

public interface UpdateListener {
    void dismiss();

    void update();

    void exit();
}
