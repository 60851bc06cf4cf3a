package com.calbevik.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calbevik.common.myinterface.PublicTextDialogInterface;

/**
 * A title, a text and two buttons: 确定 calls enterClick(), 取消 calls cancleClick().
 */
public class PublicTextDialog extends AlertDialog {
    public PublicTextDialog(Context context, String title, String content, PublicTextDialogInterface listener) {
        super(context);
        setTitle(title);
        setMessage(content);
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> listener.enterClick());
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> listener.cancleClick());
    }
}
