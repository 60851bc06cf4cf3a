package com.calbevik.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calbevik.common.R;
import com.calbevik.common.myinterface.BackListener;
import com.calbevik.common.util.ToastUtil;
import com.kongzue.dialogx.dialogs.WaitDialog;

/**
 * Sets the content view from setLayout(), then runs setView(), setData() and setClick().
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity activity;
    private long exitTime = 0;

    protected abstract int setLayout();

    protected abstract void setView();

    protected abstract void setData();

    protected abstract void setClick();

    /** The hot-start splash slot of this screen. */
    protected abstract String getPlacementId();

    protected abstract String getScenarioId();

    protected abstract boolean isShowAd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        activity = this;
        setContentView(setLayout());
        setView();
        setData();
        setClick();
    }

    public <T extends View> T fvbi(int id) {
        return findViewById(id);
    }

    /**
     * Hands a click on the layout's back view (R.id.iv_back) to the listener.
     */
    protected void setBack(BackListener listener) {
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(v -> listener.backListener());
        }
    }

    public void showDialog(String title, String msg) {
        WaitDialog.show(msg);
    }

    public void dissmiss() {
        WaitDialog.dismiss();
    }

    public void toClass(Class<?> cls) {
        toClass(cls, null);
    }

    public void toClass(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The first back shows a tip; a second one within 2 s finishes.
     */
    public void exitWithTips() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.showShortToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Removes the floating view shown to non-VIP users; this app attaches none, so there is
     * nothing to remove.
     */
    public void detachFloat() {
    }
}
