/*
 * Keeps per-device ad revenue and impression totals and reports them, along with each ad or
 * payment income event, to a reporting server. Each income event goes to uploadPrice. For ad
 * events this also adds the price to the totals inside the window that setLocalData opens. However
 * the HTTP call ends, uploadPrice then runs report. report walks up to four KeyInfo lists from the
 * config, and in each one picks the first entry, starting from a saved cursor, whose thresholds
 * isReport finds met. reportUserInfo posts the totals, and the server reply either closes that
 * list or moves its cursor on. Totals, cursors and done flags are all read and written through
 * SPUtils.
 */
package com.calbevik.common.ad.util.uploadPriceUtil;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.google.gson.Gson;
import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.ad.model.ReportData;
import com.calbevik.common.ad.model.activeNew.ActiveData;
import com.calbevik.common.ad.model.activeNew.KeyInfo;
import com.calbevik.common.ad.model.activeNew.KeyInfoByType;
import com.calbevik.common.model.PublicData;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.ArithmeticUtils;
import com.calbevik.common.util.ChannelUtil;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UpdateAdPriceUtil2 {
    /**
     * Lazily created shared instance returned by getInstance; the field is public, so callers can
     * also read it directly.
     */
    public static UpdateAdPriceUtil2 instance = null;
    /**
     * Config from setLocalData; while it is null, report does nothing and uploads omit planId and
     * account.
     */
    private ActiveData activeData;

    /**
     * In-memory copies of the four saved scan cursors, reloaded from SPUtils at the start of every
     * report. The response callback in reportUserInfo adds one to them to get the next saved
     * position.
     */
    private int upPosition1 = 0;
    private int upPosition2 = 0;
    private int upPosition3 = 0;
    private int upPosition4 = 0;

    /**
     * Sizes of the four lists as last seen by report. The response callback uses them to decide
     * when a cursor has run past the end of its list.
     */
    private int type1Size = 0;
    private int type2Size = 0;
    private int type3Size = 0;
    private int type4Size = 0;

    /**
     * Impression counts for the K, C and J ad-type labels. Each is only written after the saved
     * count is read and bumped, so the saved values are the source of truth.
     */
    private int ipuK;
    private int ipuC;
    private int ipuJ;

    /**
     * Revenue totals for the same three labels, kept in step with SPUtils the same way as the
     * counts.
     */
    private float ltvK;
    private float ltvC;
    private float ltvJ;

    public static UpdateAdPriceUtil2 getInstance() {
        if (instance == null) {
            instance = new UpdateAdPriceUtil2();
        }
        return instance;
    }


    /**
     * Stores the config and, the first time a config with a key-info map arrives, stamps ltvTime
     * to open the counting window. A later call never moves that stamp.
     */
    public void setLocalData(ActiveData data) {
        this.activeData = data;

        if (data != null && data.getKeyInfoByTypeMap() != null) {
            //开启广告统计
            long lastTime = (long) SPUtils.getParam("ltvTime", 0L);
            // Zero means no window has started yet; once it is set, it stays at the first
            // timestamp.
            if (lastTime == 0) {
                SPUtils.setParam("ltvTime", System.currentTimeMillis());
            }
        }
    }

    /**
     * Adds one impression and its price to the saved totals for one of the three ad-type labels.
     * Any other label is ignored.
     */
    private void setAdInfo(float price, String adType) {
        long now = System.currentTimeMillis();

        // With no start stamp, nothing is counted, so totals stay at zero until setLocalData has
        // seen a usable config.
        long lastTime = (long) SPUtils.getParam("ltvTime", 0L);
        if (lastTime == 0) {
            return;

        } else {
            // 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int before it is widened to
            // long.
            long day7 = 1000 * 60 * 60 * 24 * 7;
            // Counting stops for good seven days after ltvTime; for example, an event 8 days after
            // the stamp leaves every total unchanged.
            if (now - lastTime < day7) {
                if ("开屏".equals(adType)) {
                    ltvK = (float) SPUtils.getParam("ltvK", 0f) + price;
                    SPUtils.setParam("ltvK", ltvK);

                    ipuK = (int) SPUtils.getParam("ipuK", 0) + 1;
                    SPUtils.setParam("ipuK", ipuK);
                } else if ("激励视频".equals(adType)) {
                    ltvJ = (float) SPUtils.getParam("ltvJ", 0f) + price;
                    SPUtils.setParam("ltvJ", ltvJ);

                    ipuJ = (int) SPUtils.getParam("ipuJ", 0) + 1;
                    SPUtils.setParam("ipuJ", ipuJ);
                } else if ("插屏".equals(adType)) {
                    ltvC = (float) SPUtils.getParam("ltvC", 0f) + price;
                    SPUtils.setParam("ltvC", ltvC);

                    ipuC = (int) SPUtils.getParam("ipuC", 0) + 1;
                    SPUtils.setParam("ipuC", ipuC);
                }
            }
        }
    }

    /**
     * Reports one ad impression's income and records it in the local totals. The type argument
     * must be one of the three labels for setAdInfo to count it.
     */
    public void uploadPrice(Context context, MediationAdEcpmInfo ecpmInfo,String type) {
        // The eCPM value is divided by 1000 * 100 before it is added; for example, an eCPM of
        // 250000 adds 2.5 to the total.
        setAdInfo((float) ArithmeticUtils.div(Double.valueOf(ecpmInfo.getEcpm()), 1000 * 100), type);
        Map<String, Object> map = new HashMap<>();
        map.put("adBrand", ecpmInfo.getSdkName());
        map.put("adType", ecpmInfo.getRitType());
        map.put("appName", context.getString(R.string.my_app_name));
        map.put("channel", CApplication.getInstance().channel);
        map.put("iphoneName", SystemUtil.getDeviceBrand());
        map.put("iphoneNumber", SystemUtil.getSystemModel());
        // Same division as above, so the uploaded money matches what setAdInfo added.
        map.put("money", ArithmeticUtils.div(Double.valueOf(ecpmInfo.getEcpm()), (1000 * 100)));
        map.put("oaid", CApplication.getInstance().oaid);
        map.put("packageName", PackageUtils.getPackageName(context));
        map.put("version", PackageUtils.getVersionCode(context));
        // planId and account are only sent once setLocalData has supplied a config.
        if (activeData != null) {
            map.put("planId", activeData.getPlanId());
            map.put("account", activeData.getAccountId());
        }
        String url;
        // The channel check picks between the feed-flow and app-market income endpoints. The same
        // choice is made again in reportUserInfo.
        if (ChannelUtil.isInformationFlow()) {
            url = "https://report.example/yg-api/feedFlow/userIncomeReport";
        } else {
            url = "https://report.example/yg-api/appMarket/userIncomeReport";
        }

        // The map is sent as a JSON string body.
        String para = new Gson().toJson(map);
        HttpBuiler.postStringBuilder(url)
                .content(para)
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int i) {
                // report runs whether the upload fails or succeeds, so threshold checks happen
                // after every income event.
                report(context);
            }

            @Override
            public void onResponse(PublicData baseData, int i) {
                report(context);
            }
        });
    }

    /**
     * Reports a payment as income of type vip. It also stores the amount that isReport compares
     * against each entry's pay threshold.
     */
    public void uploadPrice(Context context, double money) {
        // This overwrites rather than adds, so only the latest payment amount counts toward the
        // pay threshold.
        SPUtils.setParam("paySuccessMoney", (float) money);
        Map<String, Object> map = new HashMap<>();
        // Payments have no ad source, so the brand is sent as an empty string.
        map.put("adBrand", "");
        map.put("adType", "vip");
        map.put("appName", context.getString(R.string.my_app_name));
        map.put("channel", CApplication.getInstance().channel);
        map.put("iphoneName", SystemUtil.getDeviceBrand());
        map.put("iphoneNumber", SystemUtil.getSystemModel());
        map.put("money", money);
        map.put("oaid", CApplication.getInstance().oaid);
        map.put("packageName", PackageUtils.getPackageName(context));
        map.put("version", PackageUtils.getVersionCode(context));
        if (activeData != null) {
            map.put("planId", activeData.getPlanId());
            map.put("account", activeData.getAccountId());
        }
        String url;
        if (ChannelUtil.isInformationFlow()) {
            url = "https://report.example/yg-api/feedFlow/userIncomeReport";
        } else {
            url = "https://report.example/yg-api/appMarket/userIncomeReport";
        }

        String para = new Gson().toJson(map);
        HttpBuiler.postStringBuilder(url)
                .content(para)
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int i) {
                report(context);
            }

            @Override
            public void onResponse(PublicData baseData, int i) {
                report(context);
            }
        });
    }

    /**
     * Runs the same cursor scan for each of the four lists. At most one reportUserInfo call is
     * started per list, and only for lists that have entries and are not yet marked done.
     */
    public void report(Context context) {
        if (activeData == null) {
            return;
        }
        //当前相关配置项为空
        KeyInfoByType keyInfoByType = activeData.getKeyInfoByTypeMap();
        if (keyInfoByType == null) {
            return;
        }

        // Reloaded from SPUtils here because the response callback writes only the saved values,
        // not these fields.
        upPosition1 = (int) SPUtils.getParam("upPosition1", 0);
        upPosition2 = (int) SPUtils.getParam("upPosition2", 0);
        upPosition3 = (int) SPUtils.getParam("upPosition3", 0);
        upPosition4 = (int) SPUtils.getParam("upPosition4", 0);

        // Lists map to done flags isReport0 to isReport3 and to the position argument 0 to 3, in
        // the order type1 to type4.
        List<KeyInfo> type1 = keyInfoByType.getType1();
        if (type1 != null && type1.size() != 0) {
            type1Size = type1.size();
            // A flag of 1, set by the server reply or by running off the end, skips this list on
            // every later call.
            int flag1 = (int) SPUtils.getParam("isReport" + 0, 0);
            if (flag1 != 1) {

                // When no entry qualifies, the cursor is left as it was and the same range is
                // scanned again next time. When entry 2 qualifies with the cursor at 0, entries 0
                // and 1 are never looked at again.
                KeyInfo upInfo = null;
                // Scans from the saved position and stops at the first qualifying entry; the saved
                // position is that entry's index.
                for (int i = upPosition1; i < type1.size(); i++) {
                    KeyInfo keyInfo = type1.get(i);
                    if (isReport(keyInfo)) {
                        upPosition1 = i;
                        SPUtils.setParam("upPosition1", i);
                        upInfo = keyInfo;
                        break;
                    }
                }

                // The post is asynchronous; the cursor only moves on once its reply arrives.
                if (upInfo != null) {
                    Log.e("reportUserInfo", "type1：有合格目标，执行上报");
                    reportUserInfo(context, upInfo, 0);
                } else {
                    Log.e("reportUserInfo", "type1：无合格目标");
                }
            } else {
                Log.e("reportUserInfo", "type1：已上传");
            }
        }

        // Same scan as type1, using cursor upPosition2, flag isReport1 and position 1.
        List<KeyInfo> type2 = keyInfoByType.getType2();
        if (type2 != null && type2.size() != 0) {
            type2Size = type2.size();
            int flag2 = (int) SPUtils.getParam("isReport" + 1, 0);
            if (flag2 != 1) {

                KeyInfo upInfo = null;
                for (int i = upPosition2; i < type2.size(); i++) {
                    KeyInfo keyInfo = type2.get(i);
                    if (isReport(keyInfo)) {
                        upPosition2 = i;
                        SPUtils.setParam("upPosition2", i);
                        upInfo = keyInfo;
                        break;
                    }
                }

                if (upInfo != null) {
                    Log.e("reportUserInfo", "type2：有合格目标，执行上报");
                    reportUserInfo(context, upInfo, 1);
                } else {
                    Log.e("reportUserInfo", "type2：无合格目标");
                }
            } else {
                Log.e("reportUserInfo", "type2：已上传");
            }
        }

        // Same scan, using cursor upPosition3, flag isReport2 and position 2.
        List<KeyInfo> type3 = keyInfoByType.getType3();
        if (type3 != null && type3.size() != 0) {
            type3Size = type3.size();
            int flag3 = (int) SPUtils.getParam("isReport" + 2, 0);
            if (flag3 != 1) {

                KeyInfo upInfo = null;
                for (int i = upPosition3; i < type3.size(); i++) {
                    KeyInfo keyInfo = type3.get(i);
                    if (isReport(keyInfo)) {
                        upPosition3 = i;
                        SPUtils.setParam("upPosition3", i);
                        upInfo = keyInfo;
                        break;
                    }
                }

                if (upInfo != null) {
                    Log.e("reportUserInfo", "type3：有合格目标，执行上报");
                    reportUserInfo(context, upInfo, 2);
                } else {
                    Log.e("reportUserInfo", "type3：无合格目标");
                }
            } else {
                Log.e("reportUserInfo", "type3：已上传");
            }
        }


        // Same scan, using cursor upPosition4, flag isReport3 and position 3.
        List<KeyInfo> type4 = keyInfoByType.getType4();
        if (type4 != null && type4.size() != 0) {
            type4Size = type4.size();
            int flag4 = (int) SPUtils.getParam("isReport" + 3, 0);
            if (flag4 != 1) {

                KeyInfo upInfo = null;
                for (int i = upPosition4; i < type4.size(); i++) {
                    KeyInfo keyInfo = type4.get(i);
                    if (isReport(keyInfo)) {
                        upPosition4 = i;
                        SPUtils.setParam("upPosition4", i);
                        upInfo = keyInfo;
                        break;
                    }
                }

                if (upInfo != null) {
                    Log.e("reportUserInfo", "type4：有合格目标，执行上报");
                    reportUserInfo(context, upInfo, 3);
                } else {
                    Log.e("reportUserInfo", "type4：无合格目标");
                }
            } else {
                Log.e("reportUserInfo", "type4：已上传");
            }
        }
    }

    /**
     * Checks an entry's thresholds against the saved totals: eCPM, impression count, revenue and
     * payment amount must each be at least the entry's value. When reallyBehavior is 1, a saved
     * register flag is also needed.
     */
    private boolean isReport(KeyInfo keyInfo) {
        if (activeData == null) {
            return false;
        }

        if (keyInfo == null) {
            return false;
        }

        float ecpm = 0;
        int ipu = 0;
        float ltv = 0;


        //判断条件
        if (keyInfo.getAdType().contains("开屏")) {
            // The entry's adType may name several labels, and the totals for each one found are
            // added together. For example, ltvK 0.5 with ipuK 10 and ltvJ 1.5 with ipuJ 5 give ltv
            // 2.0 and ipu 15.
            ltv += (float) SPUtils.getParam("ltvK", 0f);
            ipu += (int) SPUtils.getParam("ipuK", 0);
        }
        if (keyInfo.getAdType().contains("激励视频")) {
            ltv += (float) SPUtils.getParam("ltvJ", 0f);
            ipu += (int) SPUtils.getParam("ipuJ", 0);
        }
        if (keyInfo.getAdType().contains("插屏")) {
            ltv += (float) SPUtils.getParam("ltvC", 0f);
            ipu += (int) SPUtils.getParam("ipuC", 0);
        }


        // The average revenue per impression is scaled by 1000. With ltv 2.0 and ipu 15 this gives
        // about 133.33. With no impressions, ecpm stays 0 and no division takes place.
        if (ipu != 0) {
            ecpm = ((float) (ArithmeticUtils.div(ltv, ipu))) * 1000;
        }

        // Read on every call, although it only matters for entries whose reallyBehavior is 1.
        boolean isRegister = (boolean) SPUtils.getParam("register", false);
        float payValue = (float) SPUtils.getParam("paySuccessMoney", 0f);


        Log.e("reportUserInfo", "本地数据：" + "ipu:" + ipu + ",ltv:" + ltv + ",ecpm:" + ecpm + ",paySuccessMoney:" + payValue + "\n获取数据:" + new Gson().toJson(keyInfo));


        // The checks run in this order, and the first one that fails decides the log line. Equal
        // values pass each check.
        if (ecpm < keyInfo.getEcpm()) {
            Log.e("reportUserInfo", "ecpmfalse");
            return false;
        }

        if (ipu < keyInfo.getIpu()) {
            Log.e("reportUserInfo", "ipufalse");
            return false;
        }

        if (ltv < keyInfo.getLtv()) {
            Log.e("reportUserInfo", "ltvfalse");
            return false;
        }

        if (payValue < keyInfo.getPayValue()) {
            Log.e("reportUserInfo", "PayValuefalse");
            return false;
        }

        // Any other reallyBehavior value ignores registration.
        if (keyInfo.getReallyBehavior() == 1) {//注册行为
            if (!isRegister) {
                return false;
            }
        }

        return true;
    }


    /**
     * Sends the current totals for the entry's ad type, every ad kind it names counted as in
     * isReport. The server reply decides whether this type stops or moves on to the next entry.
     */
    private void reportUserInfo(Context context, KeyInfo keyInfo, int position) {


        // Totals are worked out again exactly as in isReport, so the values sent are the ones that
        // just passed.
        float ecpm = 0;
        int ipu = 0;
        float ltv = 0;


        if (keyInfo.getAdType().contains("开屏")) {
            ltv += (float) SPUtils.getParam("ltvK", 0f);
            ipu += (int) SPUtils.getParam("ipuK", 0);
        }
        if (keyInfo.getAdType().contains("激励视频")) {
            ltv += (float) SPUtils.getParam("ltvJ", 0f);
            ipu += (int) SPUtils.getParam("ipuJ", 0);
        }
        if (keyInfo.getAdType().contains("插屏")) {
            ltv += (float) SPUtils.getParam("ltvC", 0f);
            ipu += (int) SPUtils.getParam("ipuC", 0);
        }

        // Zero impressions send an ecpm of 0.
        if (ipu != 0) {
            ecpm = ((float) (ArithmeticUtils.div(ltv, ipu))) * 1000;
        }

        float payValue = (float) SPUtils.getParam("paySuccessMoney", 0f);

        Map<String, Object> map = new HashMap<>();
        // A null planId is sent as an empty string, so the field is always present.
        if (activeData.getPlanId() == null) {
            map.put("planId", "");
        } else {
            map.put("planId", activeData.getPlanId());
        }
        map.put("adType", keyInfo.getAdType());
        map.put("ecpm", ecpm);
        map.put("channel", CApplication.getInstance().channel);
        map.put("packageName", PackageUtils.getPackageName(context));
        map.put("oaid", CApplication.getInstance().oaid);

        map.put("accountId", activeData.getAccountId());
        map.put("ipu", ipu);
        map.put("ltv", ltv);
        // The entry's id and behavior type tell the server which threshold was reached.
        map.put("keyType", keyInfo.getId());
        map.put("reportType", keyInfo.getBehaviorType());
        //上传money
        map.put("money", payValue);

        String url;
        // The endpoint paths differ by channel here, unlike the shared income path used in
        // uploadPrice.
        if (ChannelUtil.isInformationFlow()) {
            url = "https://report.example/yg-api/feedFlow/reportUserInfo";
        } else {
            url = "https://report.example/yg-api/appMarket/reportAppMarketUserInfo";
        }

        String para = new Gson().toJson(map);
        Log.e("reportUserInfo1", para);

        // The reply is read as ReportData. Only a code of 200 changes any saved state.
        HttpBuiler.postStringBuilder(url)
                .content(para)
                .build().execute(new GenericsCallback<ReportData>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int i) {
                // On failure, neither the flag nor the cursor changes, so the same entry is picked
                // again on the next report.
                Log.e("reportUserInfo", String.valueOf(e.getMessage()));

            }

            @Override
            public void onResponse(ReportData reportData, int i) {
                Log.e("reportUserInfo", new Gson().toJson(reportData));
                // Any code other than 200 leaves state untouched, with the same effect as an
                // error.
                if (reportData.getCode() == 200) {

                    //返回true 代表不需要继续上传了,该类型不用上传
                    if (reportData.getData()) {
                        // A true reply ends reporting for this list regardless of how many entries
                        // remain.
                        SPUtils.setParam("isReport" + position, 1);
                    } else {

                        //保存下一个上传位置，超出列表长度则该类型不再上传
                        if (position == 0) {
                            // Moves the saved cursor one past the entry just sent. For example,
                            // with cursor 2 and three entries, next is 3, and 3 >= 3 marks the
                            // list done.
                            int nextPosition = upPosition1 + 1;
                            SPUtils.setParam("upPosition1", nextPosition);

                            Log.e("reportUserInfo_1", nextPosition + "," + type1Size);
                            // Uses the size cached by the last report, so the cursor never points
                            // past the end of the list as it was then.
                            if (nextPosition >= type1Size) {
                                SPUtils.setParam("isReport" + position, 1);
                            }
                        } else if (position == 1) {
                            int nextPosition = upPosition2 + 1;
                            SPUtils.setParam("upPosition2", nextPosition);

                            Log.e("reportUserInfo_2", nextPosition + "," + type2Size);
                            if (nextPosition >= type2Size) {
                                SPUtils.setParam("isReport" + position, 1);
                            }
                        } else if (position == 2) {
                            int nextPosition = upPosition3 + 1;
                            SPUtils.setParam("upPosition3", nextPosition);

                            Log.e("reportUserInfo_3", nextPosition + "," + type3Size);
                            if (nextPosition >= type3Size) {
                                SPUtils.setParam("isReport" + position, 1);
                            }
                        } else if (position == 3) {
                            int nextPosition = upPosition4 + 1;
                            SPUtils.setParam("upPosition4", nextPosition);

                            Log.e("reportUserInfo_4", nextPosition + "," + type4Size);
                            if (nextPosition >= type4Size) {
                                SPUtils.setParam("isReport" + position, 1);
                            }
                        }
                    }
                }
            }
        });

    }


}
