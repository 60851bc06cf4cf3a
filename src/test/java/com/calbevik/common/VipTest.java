/*
 * Robolectric tests of the VIP purchase page and its pay paths. Every test runs against the
 * request log of TestBackend's server. Assertions mostly compare request counts taken before and
 * after an action, through n and incomes. State between the app and the tests travels through
 * SPUtils preferences such as isVip, token, register and teenager. Payment outcomes are steered by
 * PayTask.answerPaidForTest for Alipay and by calling onResp on WXPayEntryActivity directly for
 * WeChat.
 */
package com.calbevik.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.calbevik.common.activity.VipActivity;
import com.calbevik.common.activity.WebActivity;
import com.calbevik.common.adapter.VipWordProductAdapter;
import com.calbevik.common.dialog.LoginDialog;
import com.calbevik.common.dialog.OpenVipDialog;
import com.calbevik.common.model.vip.VipData;
import com.calbevik.common.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.teldarex.qilix.TestBackend;
import com.teldarex.qilix.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Request counts on this server build up across actions, so each test records a count first
     * and compares against it afterwards.
     */
    private final BackendServer server = TestBackend.server();

    /**
     * setup drives the activity through its create-to-resume lifecycle. A null intent means the
     * page sees no extras.
     */
    private static VipActivity page(Intent intent) {
        return Robolectric.buildActivity(VipActivity.class, intent).setup().get();
    }

    private static VipActivity open() {
        VipActivity a = page(null);
        RecyclerView words = a.findViewById(R.id.rv_word_list);
        // Waiting for the word list's adapter lets the product reply land before a test reads
        // either list.
        TestBackend.await(() -> words.getAdapter() != null);
        return a;
    }

    private static boolean isVip() {
        return (Boolean) SPUtils.getParam("isVip", false);
    }

    /**
     * The cast assumes the RecyclerView at that id holds a BaseQuickAdapter of VipData. Any other
     * adapter throws a ClassCastException.
     */
    private List<VipData> data(Activity a, int id) {
        return ((BaseQuickAdapter<VipData, ?>) ((RecyclerView) a.findViewById(id)).getAdapter()).getData();
    }

    /**
     * Prefixes the API root, so n("user/login") counts requests to /yg-api/user/login.
     */
    private int n(String path) {
        return server.requests("/yg-api/" + path).size();
    }

    /**
     * An income report goes to the feed or the market endpoint depending on the channel, as
     * AdRevenueTest shows. Summing both keeps these checks independent of channel.
     */
    private int incomes() {
        return n("feedFlow/userIncomeReport") + n("appMarket/userIncomeReport");
    }

    /**
     * Polls until the most recent toast equals the text. An older toast with the same text also
     * satisfies it if no newer toast followed.
     */
    private void awaitToast(String text) {
        TestBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j15_plansAndWordPacksApart_teenCloses() {
        VipActivity a = open();
        List<String> plans = new ArrayList<>(), words = new ArrayList<>();
        data(a, R.id.rv_list).forEach(d -> plans.add(d.getProductName() + d.isCheck()));
        data(a, R.id.rv_word_list).forEach(d -> words.add(d.getProductName()));
        // The plans and the word packs come back as separate lists, and only the yearly plan
        // starts checked.
        assertEquals(Arrays.asList("月度会员false", "季度会员false", "年度会员true"), plans);
        assertEquals(Arrays.asList("2000字", "4000字", "6000字", "8000字"), words);
        // With the teenager preference set, a freshly opened page is already finishing after
        // setup.
        SPUtils.setParam("teenager", true);
        assertTrue(page(null).isFinishing());
    }

    @Test
    public void j16_wordCardTextsAndCheckedStyle() {
        // Gson's lenient parsing accepts the unquoted keys and single-quoted strings. The first
        // card has no price fields, and the second has a price of 15 and an original price of
        // '30'.
        VipData[] list = new Gson().fromJson("[{productName:'2000字',check:true},"
                + "{productName:'6000字',productPrice:15,productVrPrice:'30'}]", VipData[].class);
        VipWordProductAdapter adapter = new VipWordProductAdapter(Arrays.asList(list));
        View[] cards = new View[2];
        for (int i = 0; i < 2; i++) {
            // The FrameLayout only serves as a parent for inflation. View type 0 is passed to
            // createViewHolder.
            BaseViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.bindViewHolder(holder, i);
            cards[i] = holder.itemView;
        }
        // The expected string concatenates five texts. The second card's price 15 is shown as
        // "15.0", and its original price as "原价：30".
        assertEquals("购买赠送一天会员限时特惠购买赠送三天会员15.0原价：30", text(cards[0], R.id.tv_more_text)
                + text(cards[0], R.id.iv_pic) + text(cards[1], R.id.tv_more_text) + text(cards[1], R.id.tv_new_price)
                + text(cards[1], R.id.tv_old_price));
        // The second, unchecked card hides its corner badge. The checked card's extra text is
        // black, and the two cards get different background colours.
        assertEquals(View.INVISIBLE, cards[1].findViewById(R.id.ll_corner).getVisibility());
        assertEquals(Color.BLACK, ((TextView) cards[0].findViewById(R.id.tv_more_text)).getCurrentTextColor());
        assertNotEquals(bg(cards[0]), bg(cards[1]));
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int bg(View card) {
        // Reads the solid colour of the item's GradientDrawable. A background of any other
        // drawable type throws a ClassCastException.
        return ((GradientDrawable) card.findViewById(R.id.ll_word_item).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void j17_loginFirst_aliUnpaidFails_paidMakesVip() {
        VipActivity a = open();
        // With Alipay chosen and no token stored, buying shows the LoginDialog instead of placing
        // an order.
        a.findViewById(R.id.ll_ali_pay).performClick();
        a.findViewById(R.id.btn_buy_vip).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        int logins = n("user/login");
        // With the phone field empty, a toast asks for the number and no login request is sent.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, n("user/login"));
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("支付失败");
        assertFalse(login.isShowing() || SPUtils.getParam("token", "").toString().isEmpty());
        assertTrue((Boolean) SPUtils.getParam("register", false));
        int income = incomes(), orders = n("pay/placeOrderAppStoreByAli");
        // The paid answer is switched on only inside try, and finally switches it off so later
        // tests see unpaid again.
        PayTask.answerPaidForTest(true);
        try {
            a.findViewById(R.id.btn_buy_vip).performClick();
            TestBackend.await(() -> incomes() > income);
        } finally {
            PayTask.answerPaidForTest(false);
        }
        // Index orders picks the first order request made after the paid answer was switched on.
        // Its body must contain the quoted value "3".
        assertTrue(isVip() && server.requests("/yg-api/pay/placeOrderAppStoreByAli").get(orders).contains("\"3\""));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void j18_wxPaySuccessMakesVip_pageCloses() {
        // The controller is kept so the VIP page can be paused and resumed after the WeChat result
        // arrives.
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class).setup();
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        // A non-zero errCode must leave isVip false.
        resp.errCode = -2;
        entry.onResp(resp);
        assertFalse(isVip());
        int income = incomes();
        resp.errCode = 0;
        entry.onResp(resp);
        assertTrue(isVip() && entry.isFinishing());
        TestBackend.await(() -> incomes() > income);
        // Resuming the page after isVip was set makes it finish.
        vip.pause().resume();
        assertTrue(vip.get().isFinishing());
    }

    @Test
    public void j19_leavingThePage() {
        // Covers three back paths: as a VIP, back simply closes; coming from video, back closes
        // with RESULT_OK; with isShow, back opens OpenVipDialog and closing that dialog finishes
        // the page.
        SPUtils.setParam("isVip", true);
        VipActivity a = page(null);
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        SPUtils.setParam("isVip", false);
        a = page(new Intent().putExtra("isFromVideo", true));
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK);
        a = page(new Intent().putExtra("isShow", true));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof OpenVipDialog && offer.isShowing() && !a.isFinishing());
        offer.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j20_agreementOpensWebActivity() {
        VipActivity a = page(null);
        TextView tv = a.findViewById(R.id.tv_content);
        Spanned text = (Spanned) tv.getText();
        // The first ClickableSpan in the agreement text is invoked directly rather than through a
        // tap.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tv);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("《会员服务协议》", text(web.getWindow().getDecorView(), R.id.tv_title));
        // The WebView shadow records the last loaded URL, which must be the vip_url string
        // resource.
        assertEquals(a.getString(R.string.vip_url), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void j21_resultOkAsksVipStatus() {
        SPUtils.setParam("token", "t21");
        VipActivity a = page(null);
        int before = n("pay/getUserVipStatus");
        // Request code 100 with RESULT_OK makes the page send exactly one vip status query for
        // token t21. The backend's reply leads to the not-VIP toast.
        shadowOf(a).callOnActivityResult(100, Activity.RESULT_OK, null);
        awaitToast("您还不是VIP");
        assertEquals(before + 1, n("pay/getUserVipStatus"));
    }
}
