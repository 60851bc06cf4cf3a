/*
 * Handles WeChat Open SDK callbacks for payments. The API object is built once in onCreate from
 * the stored pay app id. Both the launch intent and any intent delivered later go through
 * handleIntent, which calls back into onResp. onResp closes the activity whatever the outcome, and
 * only a successful pay response changes shared state.
 */
package com.teldarex.qilix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calbevik.common.CApplication;
import com.calbevik.common.ad.util.uploadPriceUtil.UpdateAdPriceUtil2;
import com.calbevik.common.util.SPUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers the pay result here; a paid result makes the user VIP and uploads the income.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read from the wx_pay_id preference, and handleIntent below depends on this
        // object existing first.
        api = WXAPIFactory.createWXAPI(this, (String) SPUtils.getParam("wx_pay_id", ""));
        // When the intent is not a WeChat callback, handleIntent returns false and the activity
        // closes without showing anything.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response counts as paid only when it is a pay command and its errCode is 0. The tests
        // pass -2 here and expect no VIP.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            SPUtils.setParam("isVip", true);
            CApplication.getInstance().isWXPaySuccess = true;
            UpdateAdPriceUtil2.getInstance().uploadPrice(this, CApplication.getInstance().vipMoney);
        }
        // finish is reached for every response, so failed or cancelled payments also close the
        // page.
        finish();
    }
}
