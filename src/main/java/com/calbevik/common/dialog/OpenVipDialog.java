package com.calbevik.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.calbevik.common.R;
import com.calbevik.common.myinterface.UpdateListener;

/**
 * Reward offer on leaving the VIP page: watch a video (update) or close (dismiss); back cancels (exit).
 */
public class OpenVipDialog extends Dialog {
    public OpenVipDialog(Context context, UpdateListener updateListener) {
        super(context);
        setContentView(R.layout.dialog_open_vip);
        findViewById(R.id.btn_watch).setOnClickListener(v -> {
            dismiss();
            updateListener.update();
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            dismiss();
            updateListener.dismiss();
        });
        setOnCancelListener(dialog -> updateListener.exit());
    }
}
