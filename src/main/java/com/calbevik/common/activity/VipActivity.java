/*
 * Shows a purchase screen with two product tabs, membership plans and the other products, and pays
 * for the selected item through WeChat Pay or Alipay. On setup it loads the product list from the
 * server, splits it by whether the product name contains "会员", preselects one item in each list
 * and fills two grids whose clicks move the selection. A buy click first shows a login dialog if
 * no token is stored, then picks one of four order calls from buyType and payType. Each order call
 * posts the product id and package name, records the price in CApplication.vipMoney and hands the
 * server's reply to the matching payment SDK. Alipay results come back on a worker thread and
 * reach a main-looper Handler, while WeChat success is read from a CApplication flag in onResume.
 * Leaving through back either finishes, returns RESULT_OK, or for non-members first offers a
 * rewarded-video dialog.
 */
package com.calbevik.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.bytedance.applog.AppLog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.myinterface.RewardVideoExListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.ad.util.RewardVideoAdUtil;
import com.calbevik.common.ad.util.uploadPriceUtil.UpdateAdPriceUtil2;
import com.calbevik.common.adapter.ImageAdapter;
import com.calbevik.common.adapter.VipAdapter;
import com.calbevik.common.adapter.VipWordProductAdapter;
import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.dialog.LoginDialog;
import com.calbevik.common.dialog.OpenVipDialog;
import com.calbevik.common.model.alipay.AliData;
import com.calbevik.common.model.alipay.AliModel;
import com.calbevik.common.model.vip.UserVipData;
import com.calbevik.common.model.vip.UserVipModel;
import com.calbevik.common.model.vip.VipData;
import com.calbevik.common.model.vip.VipModel;
import com.calbevik.common.model.wxpay.WXPayData;
import com.calbevik.common.model.wxpay.WXPayModel;
import com.calbevik.common.myinterface.BackListener;
import com.calbevik.common.myinterface.LoginListener;
import com.calbevik.common.myinterface.UpdateListener;
import com.calbevik.common.net.ConvertUtil;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.ro.PayRo;
import com.calbevik.common.ro.VipRo;
import com.calbevik.common.util.ArithmeticUtils;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.ToastUtil;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

/**
 * Keeps the current tab, pay method and selected products in fields, so the click listeners, the
 * order methods and the network callbacks all read the same choice.
 */
public class VipActivity extends BaseActivity {
    private Banner banner;
    /**
     * Filled with four mipmap ids in setData before the banner adapter is built.
     */
    private List<Integer> imageResIds = new ArrayList<>();
    private LinearLayout llVipBuy, llWordBuy;
    /**
     * 1 selects the membership tab and 2 the other-products tab; set by the tab clicks and read
     * only by clickBuy to choose the order method.
     */
    private int buyType = 1;
    private TextView tvShowVipItem, tvShowWordItem, tvContent;
    private ImageView ivWXPay, ivAliPay, ivItemBuyBg;

    private int payType = 0;//0微信支付1支付宝支付
    private Button btnBuyVip;

    /**
     * isShow comes from the "isShow" extra and, together with the ad switch, decides whether
     * showReward offers the rewarded-video dialog.
     */
    private boolean isShow, isBottomViewVisible = false;

    /**
     * Message code that tags Alipay results sent from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private CustomDialog customDialog;

    /**
     * vipWordList receives products whose name lacks "会员"; vipDataList keeps the rest. Both are
     * filled by getProduct.
     */
    private List<VipData> vipWordList = new ArrayList<>();
    private List<VipData> vipDataList = new ArrayList<>();
    private int wordRemind = 0;

    @Override
    protected int setLayout() {
        return R.layout.activity_vip;
    }

    @Override
    protected void setView() {
        // Routes the toolbar back action to checkAdType, the same path the hardware back key takes
        // in onKeyDown, so both ways out behave alike.
        setBack(new BackListener() {
            @Override
            public void backListener() {
                checkAdType();
            }
        });
        // rvList and rvWordList, bound here, are declared further down the class.
        llVipBuy = fvbi(R.id.ll_vip_item);
        llWordBuy = fvbi(R.id.ll_word_item);
        tvShowVipItem = fvbi(R.id.tv_show_vip_item);
        tvShowWordItem = fvbi(R.id.tv_show_word_item);
        rvList = fvbi(R.id.rv_list);
        rvWordList = fvbi(R.id.rv_word_list);
        tvContent = fvbi(R.id.tv_content);
        ivWXPay = fvbi(R.id.ll_wx_pay);
        ivAliPay = fvbi(R.id.ll_ali_pay);
        btnBuyVip = fvbi(R.id.btn_buy_vip);
        banner = fvbi(R.id.banner);
        ivItemBuyBg = fvbi(R.id.iv_word_item_bg);
    }

    @Override
    protected void setData() {
        // A stored "teenager" flag closes the screen before anything loads, so no products are
        // requested and no ads are shown.
        if ((Boolean) SPUtils.getParam("teenager", false)) {
            finish();
            return;
        }
        imageResIds.add(R.mipmap.vip_icon_banner_1);
        imageResIds.add(R.mipmap.vip_icon_banner_2);
        imageResIds.add(R.mipmap.vip_icon_banner_3);
        imageResIds.add(R.mipmap.vip_icon_banner_4);
        // Auto-loops the four images and disables swiping, so the banner only advances on its own.
        banner.setAdapter(new ImageAdapter(imageResIds));
        banner.isAutoLoop(true);
        banner.setUserInputEnabled(false);
        // isFromVideo makes the back path and the reward dialog's close path return RESULT_OK
        // through leaveWithResult; isShowInter starts an interstitial ad right away.
        isFromVideo = getIntent().getBooleanExtra("isFromVideo", false);
        isShowReward = getIntent().getBooleanExtra("isShowReward", false);
        isShowInter = getIntent().getBooleanExtra("isShowInter", false);
        if (isShowInter) {
            showInter();
        }
        // Asynchronous; the order methods read vipData and vipWordData, which are only set once
        // this request succeeds.
        getProduct();
        // Read here but used only later, when showReward runs on leaving.
        isShow = getIntent().getBooleanExtra("isShow", false);
        initPrivacyTv(tvContent);
        initScroll();
    }

    @Override
    protected void setClick() {
        // Switching tabs only swaps the visible panel and title styles and sets buyType; the
        // selection inside each grid is kept, so switching back resumes the earlier choice.
        tvShowVipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyType = 1;
                ivItemBuyBg.setVisibility(View.GONE);
                llVipBuy.setVisibility(View.VISIBLE);
                llWordBuy.setVisibility(View.GONE);
                tvShowVipItem.setTextColor(Color.BLACK);
                tvShowWordItem.setTextColor(Color.WHITE);
                tvShowVipItem.setBackgroundResource(R.drawable.vip_top_select_left_bg);
                tvShowWordItem.setBackgroundResource(android.R.color.transparent);
            }
        });
        // Mirror of the membership tab with buyType 2, and it also shows the extra background
        // image.
        tvShowWordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyType = 2;
                ivItemBuyBg.setVisibility(View.VISIBLE);
                llVipBuy.setVisibility(View.GONE);
                llWordBuy.setVisibility(View.VISIBLE);
                tvShowWordItem.setTextColor(Color.BLACK);
                tvShowVipItem.setTextColor(Color.WHITE);
                tvShowWordItem.setBackgroundResource(R.drawable.vip_top_select_left_bg);
                tvShowVipItem.setBackgroundResource(android.R.color.transparent);
            }
        });

        // The pay method buttons change only payType and the two icons; nothing is charged until
        // the buy button is pressed.
        ivWXPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                ivWXPay.setImageResource(R.mipmap.icon_vip_pay_select_wx);
                ivAliPay.setImageResource(R.mipmap.icon_vip_pay_normal_ali);
            }
        });
        ivAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                ivWXPay.setImageResource(R.mipmap.icon_vip_pay_normal_wx);
                ivAliPay.setImageResource(R.mipmap.icon_vip_pay_select_ali);
            }
        });

        // Sends the buy button to clickBuy.
        fvbi(R.id.btn_buy_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBuy();
            }
        });
    }

    /**
     * vipData is the highlighted membership plan and vipWordData the highlighted other product.
     * allVipData is the plan named "年度会员" found by getProduct, read only in the isDiscount
     * branches. All three stay null until the product list loads.
     */
    private VipData vipData, vipWordData,allVipData;
    /**
     * Kept equal to vipWordData's id and sent as the product id for the second tab's orders.
     */
    private long vipWordId;

    /**
     * Without a stored token it shows a toast and a login dialog whose success callback runs the
     * same four-way choice, so the order is placed right after login; a failed login does nothing.
     * With a token it chooses directly. For example, buyType 2 and payType 1 calls
     * createAliWordOrder(vipWordId). The discount flag passed from here is false in both branches.
     */
    public void clickBuy() {
        if (SPUtils.getParam("token", "").toString().isEmpty()) {
            ToastUtil.showShortToast("请登录后购买");
            new LoginDialog(mContext, new LoginListener() {
                @Override
                public void LoginSuccess() {
                    if (buyType == 1) {
                        if (payType == 0) {
                            createWXOrder(false);
                        } else {
                            createAliOrder(false);
                        }
                    } else {
                        if (payType == 0) {
                            createWordWxOrder(vipWordId);
                        } else {
                            createAliWordOrder(vipWordId);
                        }
                    }
                }

                @Override
                public void LoginFail() {

                }
            }).show();
        } else {
            if (buyType == 1) {
                if (payType == 0) {
                    createWXOrder(false);
                } else {
                    createAliOrder(false);
                }
            } else {
                if (payType == 0) {
                    createWordWxOrder(vipWordId);
                } else {
                    createAliWordOrder(vipWordId);
                }
            }
        }
    }

    /**
     * Posts the selected non-member product to the Alipay order endpoint. vipMoney is set before
     * the request so that the payment-success handler can report the price. Needs vipWordData to
     * be set.
     */
    private void createAliWordOrder(long vipWordId) {
        PayRo payRo = new PayRo();
        CApplication.getInstance().vipMoney = vipWordData.getProductPrice();
        payRo.setProductId(vipWordId + "");
        payRo.setPackageName(PackageUtils.getPackageName(mContext));
        showDialog("提示", "获取订单中...");
        HttpBuiler
                .postStringBuilder("http://api.example/yg-api/pay/placeOrderAppStoreByAli")
                .content(new Gson().toJson(payRo))
                .build()
                .execute(new GenericsCallback<AliModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("zfb:e:"+e.getMessage());
                        dissmiss();
                        ToastUtil.showShortToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(AliModel response, int id) {
                        LogUtils.e("zfb:onResponse:"+new Gson().toJson(response));
                        dissmiss();
                        // A null result from ConvertUtil and a missing body both end in the same
                        // failure toast; a body is passed to startAlipay as the order string.
                        AliData data = new ConvertUtil<AliData>(mContext).convert(response);
                        if (data != null) {
                            String payInfo = data.getBody();
                            if (payInfo != null) {
                                startAlipay(payInfo);
                            } else {
                                ToastUtil.showShortToast("支付宝下单失败");
                            }
                        }else{
                            ToastUtil.showShortToast("支付宝下单失败");
                        }
                    }
                });
    }

    /**
     * Without the flag it orders vipData at its listed price on the regular endpoint. With the
     * flag it switches to allVipData and a separate discount endpoint, and records
     * ArithmeticUtils.sub of the plan's price and discount as vipMoney.
     */
    private void createAliOrder(boolean isDiscount) {
        // Set before the branch so that the regular path keeps the plan price; the discount branch
        // overwrites it.
        CApplication.getInstance().vipMoney = vipData.getProductPrice();
        long vipId = vipData.getId();
        String url = "http://api.example/yg-api/pay/placeOrderAppStoreByAli";
        if (isDiscount) {
            CApplication.getInstance().vipMoney = ArithmeticUtils.sub(allVipData.getProductPrice(),allVipData.getDiscount());
            vipId = allVipData.getId();
            url = "http://api.example/yg-api/pay/placeOrderAppStoreDiscountByAli";
        }
        PayRo payRo = new PayRo();
        payRo.setProductId(vipId + "");
        payRo.setPackageName(PackageUtils.getPackageName(mContext));
        showDialog("提示", "获取订单中...");
        HttpBuiler
                .postStringBuilder(url)
                .content(new Gson().toJson(payRo))
                .build()
                .execute(new GenericsCallback<AliModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("zfb:e:"+e.getMessage());
                        dissmiss();
                        ToastUtil.showShortToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(AliModel response, int id) {
                        LogUtils.e("zfb:onResponse:"+new Gson().toJson(response));
                        dissmiss();
                        // Reply handling is the same as in createAliWordOrder.
                        AliData data = new ConvertUtil<AliData>(mContext).convert(response);
                        if (data != null) {
                            String payInfo = data.getBody();
                            if (payInfo != null) {
                                startAlipay(payInfo);
                            } else {
                                ToastUtil.showShortToast("支付宝下单失败");
                            }
                        }else{
                            ToastUtil.showShortToast("支付宝下单失败");
                        }
                    }
                });
    }

    /**
     * 检测广告类型打开
     */

    private void checkAdType() {
        // Members leave at once. Others return RESULT_OK when the screen was opened with
        // isFromVideo, or else go through showReward, which may show the rewarded-video offer
        // before closing.
        if ((Boolean) SPUtils.getParam("isVip", false)) {
            finish();
        } else {
            if (isFromVideo) {
                leaveWithResult();
            } else {
                showLeaveDialogShow();
            }
        }
    }

    /**
     * isReward is set by the rewarded ad's onReward callback and read when the ad or the dialog
     * closes.
     */
    private boolean isReward, isFromVideo;

    /**
     * 插屏广告
     */
    private boolean isShowInter = false;
    private boolean isShowReward;

    /**
     * For non-members, shows OpenVipDialog only when the ad switch allows "激励视频" and isShow is
     * set; otherwise it leaves the same way checkAdType would. Members just finish.
     */
    private void showReward() {
        if (!(Boolean) SPUtils.getParam("isVip", false)) {
            if (CApplication.getInstance().isShowAd("激励视频") && isShow) {
                OpenVipDialog openVipDialog = new OpenVipDialog(mContext, new UpdateListener() {
                    @Override
                    public void dismiss() {
                        // isVipBack records whether a reward was earned while this screen was
                        // open; dismissing without watching leaves isReward false, so the flag is
                        // set false.
                        if (isReward) {
                            CApplication.getInstance().isVipBack = true;
                        } else {
                            CApplication.getInstance().isVipBack = false;
                        }
                        if (isFromVideo) {
                            leaveWithResult();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void update() {
                        // Reset before each load, so only a reward from this showing counts.
                        isReward = false;
                        showDialog("提示", "获取资源中，请稍后...");
                        // Load and show are chained: the progress dialog closes on load or on
                        // failure, and showAd runs only after onRewardedVideoAdLoaded. On failure
                        // only the progress dialog closes.
                        RewardVideoAdUtil.getInstance().loadAd("激励视频", activity, new RewardVideoExListener() {
                            @Override
                            public void onRewardFailed(String msg) {
                                dissmiss();
                            }

                            @Override
                            public void onRewardedVideoAdLoaded() {
                                dissmiss();
                                RewardVideoAdUtil.getInstance().showAd(VipActivity.this);
                            }

                            @Override
                            public void onReward(boolean isReward) {
                                // Qualified with VipActivity.this because the parameter shadows
                                // the field.
                                VipActivity.this.isReward = true;
                            }

                            @Override
                            public void onClose() {
                                // Reads the field set by onReward. A rewarded close sets isOne and
                                // isVipBack, then leaves the same way the dialog's dismiss does;
                                // an unrewarded close just finishes.
                                if (isReward) {
                                    CApplication.getInstance().isOne = true;
                                    CApplication.getInstance().isVipBack = true;
                                    if (isFromVideo) {
                                        leaveWithResult();
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void exit() {

                    }
                });
                openVipDialog.show();
            } else {
                // When the ad is off or isShow is false, the screen leaves without an offer, still
                // returning RESULT_OK for the video flow.
                if (isFromVideo) {
                    leaveWithResult();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }

    }

    /**
     * Bound to the main looper so that the Alipay result, produced on the pay thread, is handled
     * on the thread where UI calls are allowed. Only SDK_PAY_FLAG messages are acted on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("zfb:handleMessage:"+msg.obj);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // A result string containing "9000" counts as paid: the stored isVip flag is
                    // set, an event is logged, vipMoney is reported and the screen closes. Any
                    // other result shows the failure toast and keeps the screen open.
                    if (msg.obj.toString().contains("9000")) {
                        SPUtils.setParam("isVip", true);
                        AppLog.onEventV3("growth_zhuce");
                        // Reports whatever vipMoney the latest order method stored, so it must
                        // still hold the price of the order that started this payment.
                        UpdateAdPriceUtil2.getInstance().uploadPrice(mContext, CApplication.getInstance().vipMoney);
                        ToastUtil.showShortToast("支付成功");
                        finish();
                    } else {
                        ToastUtil.showShortToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Returns RESULT_OK with an empty Intent to the activity that started this screen, then
     * closes.
     */
    private void leaveWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Delegates to showReward.
     */
    private void showLeaveDialogShow() {
        showReward();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back event (repeat count 0), so holding the key cannot fire
        // checkAdType again and again. Other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            checkAdType();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startAlipay(String payInfo) {
        // The blocking pay call's result string is wrapped in an SDK_PAY_FLAG message for
        // mHandler, because this code runs off the main thread.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(VipActivity.this);
            String result = alipay.pay(payInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Orders the selected non-member product through WeChat Pay. The reply's fields are copied
     * one-to-one into a PayReq, and the app id is registered and stored under "wx_pay_id" before
     * the request is sent. This method only learns whether the request was handed to WeChat;
     * completion is picked up in onResume through CApplication.isWXPaySuccess.
     */
    private void createWordWxOrder(long vipWordId) {
        showDialog("提示", "获取订单中...");
        PayRo payRo = new PayRo();
        payRo.setProductId(vipWordId + "");
        payRo.setPackageName(PackageUtils.getPackageName(mContext));
        CApplication.getInstance().vipMoney = vipWordData.getProductPrice();
        HttpBuiler
                .postStringBuilder("http://api.example/yg-api/pay/placeOrderByWx")
                .content(new Gson().toJson(payRo))
                .build()
                .execute(new GenericsCallback<WXPayModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmiss();
                        ToastUtil.showShortToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(WXPayModel response, int id) {
                        dissmiss();
                        // A null payload ends here with only the progress dialog closed and no
                        // message.
                        WXPayData data = new ConvertUtil<WXPayData>(mContext).convert(response);
                        if (data != null) {
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(VipActivity.this, data.getAppid());
                            msgApi.registerApp(data.getAppid());
                            SPUtils.setParam("wx_pay_id", data.getAppid());
                            PayReq request = new PayReq();
                            request.appId = data.getAppid();
                            request.partnerId = data.getPartnerid();
                            request.prepayId = data.getPrepayid();
                            request.nonceStr = data.getNoncestr();
                            request.packageValue = data.getPackage1();
                            request.timeStamp = data.getTimestamp();
                            request.sign = data.getSign();
                            // sendReq returning false means the request was not passed on, so the
                            // user gets a toast instead of the WeChat screen.
                            if (!msgApi.sendReq(request)) {
                                ToastUtil.showShortToast("发起微信支付失败");
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as createWordWxOrder but for membership plans. isDiscount swaps in allVipData, the
     * ArithmeticUtils.sub price and a separate endpoint.
     */
    private void createWXOrder(boolean isDiscount) {
        PayRo payRo = new PayRo();
        payRo.setProductId(vipData.getId() + "");
        payRo.setPackageName(PackageUtils.getPackageName(mContext));
        CApplication.getInstance().vipMoney = vipData.getProductPrice();
        String url = "http://api.example/yg-api/pay/placeOrderByWx";
        if(isDiscount){
            CApplication.getInstance().vipMoney = ArithmeticUtils.sub(allVipData.getProductPrice(),allVipData.getDiscount());
            payRo.setProductId(allVipData.getId() + "");
            url = "http://api.example/yg-api/pay/placeOrderByWx1";
        }
        HttpBuiler
                .postStringBuilder(url)
                .content(new Gson().toJson(payRo))
                .build()
                .execute(new GenericsCallback<WXPayModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmiss();
                        ToastUtil.showShortToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(WXPayModel response, int id) {
                        dissmiss();
                        WXPayData data = new ConvertUtil<WXPayData>(mContext).convert(response);
                        if (data != null) {
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(VipActivity.this, data.getAppid());
                            msgApi.registerApp(data.getAppid());
                            SPUtils.setParam("wx_pay_id", data.getAppid());
                            PayReq request = new PayReq();
                            request.appId = data.getAppid();
                            request.partnerId = data.getPartnerid();
                            request.prepayId = data.getPrepayid();
                            request.nonceStr = data.getNoncestr();
                            request.packageValue = data.getPackage1();
                            request.timeStamp = data.getTimestamp();
                            request.sign = data.getSign();
                            if (!msgApi.sendReq(request)) {
                                ToastUtil.showShortToast("发起微信支付失败");
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 together with RESULT_OK refreshes the membership status.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getVipInfo(true);
        }
    }

    /**
     * Does nothing without a token. An endTime longer than 10 characters marks the user a member,
     * stores isVip and calls detachFloat. A shorter or empty endTime leaves the stored flag
     * unchanged, while a null payload clears it. For example, a 10-character value fails and a
     * 19-character value passes.
     */
    private void getVipInfo(boolean isShowVipDia) {
        if (SPUtils.getParam("token", "").toString().isEmpty()) {
            return;
        }
        showDialog("title", "正在更新VIP状态...");
        HttpBuiler
                .postStringBuilder("http://api.example/yg-api/pay/getUserVipStatus")
                .content("")
                .build()
                .execute(new GenericsCallback<UserVipModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmiss();
                    }

                    @Override
                    public void onResponse(UserVipModel response, int id) {
                        dissmiss();
                        UserVipData data = new ConvertUtil<UserVipData>(mContext).convert(response);
                        if (data != null) {
                            if (data.getEndTime() != null && !data.getEndTime().isEmpty() && data.getEndTime().length() > 10) {
                                SPUtils.setParam("isVip", true);
                                detachFloat();
                                ToastUtil.showShortToast("您已是VIP");
                            } else {
                                ToastUtil.showShortToast("您还不是VIP");
                            }
                        } else {
                            SPUtils.setParam("isVip", false);
                            ToastUtil.showShortToast("您还不是VIP");
                        }
                    }
                });
    }

    /**
     * Requests the product list for this package and splits it in place, so the two lists never
     * share an item. The first other product is preselected. Among plans, the first one named
     * exactly "年度会员" becomes vipData and allVipData and sets vipMoney; if there is none, the first
     * plan is selected and allVipData stays null. For example, a reply of 月度会员, 年度会员 and a product
     * without "会员" gives two plans with 年度会员 checked and a one-item word list.
     */
    private void getProduct() {
        VipRo vipRo = new VipRo();
        vipRo.setPackageName(PackageUtils.getPackageName(mContext));
        showDialog("提示", "获取会员价格中，请稍后...");
        HttpBuiler
                .postStringBuilder("http://api.example/yg-api/pay/getProductList")
                .content(new Gson().toJson(vipRo))
                .build()
                .execute(new GenericsCallback<VipModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmiss();
                    }

                    @Override
                    public void onResponse(VipModel response, int id) {
                        dissmiss();
                        vipDataList = new ConvertUtil<List<VipData>>(mContext).convert(response);
                        // A null list leaves both grids unbuilt; a failed request only closes the
                        // dialog.
                        if (vipDataList != null) {
                            // Iterator.remove lets items be dropped while looping; removing
                            // through the list inside a for-each would throw
                            // ConcurrentModificationException.
                            Iterator<VipData> iterator = vipDataList.iterator();
                            while (iterator.hasNext()) {
                                VipData vipData = iterator.next();
                                if (!vipData.getProductName().contains("会员")) {
                                    iterator.remove();
                                    vipWordList.add(vipData);
                                }
                            }
                            // Assumes at least one non-member product exists; get(0) on an empty
                            // vipWordList throws IndexOutOfBoundsException.
                            vipWordList.get(0).setCheck(true);
                            vipWordData = vipWordList.get(0);
                            vipWordId = vipWordList.get(0).getId();
                            boolean isCheck = false;
                            for (VipData vipData : vipDataList) {
                                if (vipData.getProductName().equals("年度会员")) {
                                    vipData.setCheck(true);
                                    // Qualified because the loop variable shadows the field.
                                    VipActivity.this.vipData = vipData;
                                    allVipData = vipData;
                                    CApplication.getInstance().vipMoney = vipData.getProductPrice();
                                    isCheck = true;
                                    break;
                                }
                            }
                            if (!isCheck) {
                                if (vipDataList.size() > 0) {
                                    vipDataList.get(0).setCheck(true);
                                    vipData = vipDataList.get(0);
                                }
                            }
                            initAdapter(vipDataList);
                            initWordProductAdapter(vipWordList);
                        }
                    }
                });
    }

    /**
     * Two-column grid. A click clears every check flag, marks the clicked item, copies it to
     * vipWordData and vipWordId, then redraws the whole grid so that exactly one item shows as
     * selected.
     */
    private void initWordProductAdapter(List<VipData> vipList) {
        VipWordProductAdapter vipAdapter = new VipWordProductAdapter(vipList);
        rvWordList.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvWordList.setAdapter(vipAdapter);
        vipAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                for(VipData data:vipList){
                    data.setCheck(false);
                }
                vipWordId = vipList.get(position).getId();
                vipWordData = vipList.get(position);
                vipList.get(position).setCheck(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Three-column grid for plans with the same single-selection click logic. It updates vipData
     * but not allVipData, so the discount branches keep the plan found by getProduct.
     */
    private void initAdapter(List<VipData> vipList) {
        VipAdapter vipAdapter = new VipAdapter(vipList, new VipAdapter.ItemPriceListener() {
            @Override
            public void getPrice(double price, String sPrice) {

            }
        });
        rvList.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvList.setAdapter(vipAdapter);
        vipAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                for(VipData data:vipList){
                    data.setCheck(false);
                }
                vipList.get(position).setCheck(true);
                vipData = vipList.get(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Declared here but bound in setView and filled once the product list arrives.
     */
    private RecyclerView rvList, rvWordList;

    /**
     * LinkMovementMethod is what makes the ClickableSpan respond to taps. The plain text is set
     * first and the span is appended, so only the agreement title can be clicked.
     */
    private void initPrivacyTv(TextView textView) {
        textView.setLineSpacing(8, 1);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        textView.setText("支付即同意");
        textView.append(generateSpan("《会员服务协议》", getString(R.string.vip_url)));
    }

    /**
     * The span covers the whole text; a tap opens WebActivity with the given url and the text
     * itself as the title.
     */
    private SpannableString generateSpan(String text, String url) {
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", text);
                toClass(WebActivity.class, bundle);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                try {
                    // Overrides the default link color.
                    ds.setColor(0xFF6BF4F9);
                    ds.setUnderlineText(false);//无下划线
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not join the span.
        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before finishing, so a single WeChat success cannot also close a
        // later VipActivity.
        if (CApplication.getInstance().isWXPaySuccess) {
            CApplication.getInstance().isWXPaySuccess = false;
            finish();
        }
    }

    /**
     * 判断View是否在屏幕前面可见
     */
    private boolean isViewVisible(View view) {
        Rect r = new Rect();
        return view.getLocalVisibleRect(r);
    }

    private void showInter() {
        // Shows the interstitial as soon as it loads; close and load failure are ignored, so the
        // screen behaves the same either way.
        InterstitialAdUtil.getInstance().loadAd(this, "插屏", new IntersititialAdListener() {
            @Override
            public void adLoaded() {
                InterstitialAdUtil.getInstance().showInterstitialFullAd();
            }

            @Override
            public void adClose() {

            }

            @Override
            public void adLoadFail() {

            }
        });
    }

    private String[] fakeUserName = {"一笑而过", "花开富贵", "小甜心", "云淡风轻", "星辰入梦", "糖分刚好", "心安即是归处", "浅笑安然", "小确幸"};
    private String[] fakeBuyName = {"月度会员", "季度会员", "年度会员"};
    private String[] fakeBuyTime = {"30秒", "5分钟", "10分钟", "半小时", "8分钟", "2分钟"};

    private String getRandomFakeBuy() {
        String name = fakeUserName[new Random().nextInt(fakeUserName.length)];
        String vip = fakeBuyName[new Random().nextInt(fakeBuyName.length)];
        String time = fakeBuyTime[new Random().nextInt(fakeBuyTime.length)];
        return "用户" + name + time + "前开通了" + vip;
    }

    private void initScroll() {
    }

    /**
     * getPlacementId and getScenarioId return the same string.
     */
    @Override
    protected String getPlacementId() {
        return "热启动开屏1";
    }

    @Override
    protected String getScenarioId() {
        return "热启动开屏1";
    }

    /**
     * Reports false for this screen; the ads it shows are started by showInter and showReward.
     */
    @Override
    protected boolean isShowAd() {
        return false;
    }
}
