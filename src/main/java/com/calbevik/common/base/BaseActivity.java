/*
 * Base for the app's screens. onCreate sets the content view and runs the three setup hooks in
 * order; subclasses also name a hot-start splash slot and say whether to show it. onStart and
 * onStop keep CApplication's count of started screens. When a screen starts while the count is
 * zero after the app went to the background, it loads a splash ad, lays it over its own content
 * and uploads its eCPM on show. Helpers cover view lookup, the back view, a wait dialog, starting
 * screens and double-back exit.
 */
package com.calbevik.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.ad.util.uploadPriceUtil.UpdateAdPriceUtil2;
import com.calbevik.common.myinterface.BackListener;
import com.calbevik.common.util.ToastUtil;
import com.kongzue.dialogx.dialogs.WaitDialog;

/**
 * Sets the content view from setLayout(), then runs setView(), setData() and setClick().
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity activity;
    /**
     * Time of the last back tip. It is 0 until the first tip, so the first call always shows the
     * tip.
     */
    private long exitTime = 0;

    protected abstract int setLayout();

    protected abstract void setView();

    protected abstract void setData();

    protected abstract void setClick();

    /** The hot-start splash slot of this screen. */
    protected abstract String getPlacementId();

    /**
     * Used with getPlacementId as the mediation scenario id of the splash request.
     */
    protected abstract String getScenarioId();

    /**
     * onStart tries the hot-start splash only when this returns true.
     */
    protected abstract boolean isShowAd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        activity = this;
        // setView runs after the layout is set, so its lookups find the views; setData and then
        // setClick follow in that fixed order.
        setContentView(setLayout());
        setView();
        setData();
        setClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CApplication app = CApplication.getInstance();
        // 热启动：所有页面都已退到后台，这一个重新回到前台
        if (app.startedActivities++ == 0 && app.isInBackground && isShowAd()) {
            showSplashAd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        CApplication app = CApplication.getInstance();
        // Only the last screen to stop sets the flag. A stop for a configuration change, such as
        // rotation, leaves it false, so the restarted screen shows no splash.
        if (--app.startedActivities == 0) {
            app.isInBackground = !isChangingConfigurations();
        }
    }

    /**
     * Loads this screen's splash slot and shows it over the screen; its impression is uploaded
     * as "开屏", and on close it is removed.
     */
    private void showSplashAd() {
        // The subclass's ids go straight into the request, not through CApplication's slot
        // settings.
        AdSlot slot = InterstitialAdUtil.buildSlot(getPlacementId(), getScenarioId());
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // Failure is only logged, and the screen stays as it is.
                Log.e("BaseActivity", "splash load fail " + error.getCode() + ":" + error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                ViewGroup content = findViewById(android.R.id.content);
                FrameLayout splash = new FrameLayout(BaseActivity.this);
                // The container fills the content view and sits above the layout because it is
                // added last.
                content.addView(splash, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd shown) {
                        UpdateAdPriceUtil2.getInstance().uploadPrice(BaseActivity.this, shown.getMediationManager().getShowEcpm(), "开屏");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd closed, int closeType) {
                        // Removing the container uncovers the layout underneath.
                        content.removeView(splash);
                    }
                });
                ad.showSplashView(splash);
            }
        }, 3000);
    }

    /**
     * The return type is inferred from the assignment, so a wrong target type fails with
     * ClassCastException at the call site.
     */
    public <T extends View> T fvbi(int id) {
        return findViewById(id);
    }

    /**
     * Hands a click on the layout's back view (R.id.iv_back) to the listener.
     */
    protected void setBack(BackListener listener) {
        View back = findViewById(R.id.iv_back);
        // Layouts without iv_back are allowed; the listener is then never called.
        if (back != null) {
            back.setOnClickListener(v -> listener.backListener());
        }
    }

    /**
     * Shows DialogX's WaitDialog with msg; dissmiss closes it.
     */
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
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The first back shows a tip; a second one within 2 s finishes.
     */
    public void exitWithTips() {
        // For example, back at 10.0 s shows the tip. Back again at 11.5 s is within 2000 ms and
        // finishes; at 12.5 s it would show the tip again and restart the window.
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
