/*
 * Tests the ad income and key-report logic of UpdateAdPriceUtil2 against TestBackend's server.
 * Each test installs its own key config through setLocalData and sets the eCPM that TTAdSdk
 * reports. It then triggers an ad show, a payment or a report and reads the uploaded JSON bodies
 * back from the server. The singleton app and util carry state between tests, so setUp gives each
 * test a new oaid, the huawei channel and an eCPM. Counters such as ltvC, ipuC, upPosition and
 * isReport live in SPUtils and are read after the asynchronous requests finish.
 */
package com.calbevik.common.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calbevik.common.CApplication;
import com.calbevik.common.ad.model.activeNew.ActiveData;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.myinterface.RewardVideoExListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.ad.util.RewardVideoAdUtil;
import com.calbevik.common.ad.util.uploadPriceUtil.UpdateAdPriceUtil2;
import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldarex.qilix.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdRevenueTest {
    private static final String FEED = "/yg-api/feedFlow/userIncomeReport";
    private static final String MARKET = "/yg-api/appMarket/userIncomeReport";
    private static final String REPORT = "/yg-api/appMarket/reportAppMarketUserInfo";
    private BackendServer server;
    /**
     * These are singletons shared across tests, which is why setUp overwrites oaid, channel and
     * eCPM every time.
     */
    private final CApplication app = CApplication.getInstance();
    /**
     * A bare Activity is enough as the host for loading and showing ads.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UpdateAdPriceUtil2 util = UpdateAdPriceUtil2.getInstance();

    @Before
    public void setUp() {
        // with the backend already up, the app's activation reply comes in; let it land before our settings
        if (System.getProperty("qilix.backend") != null) {
            TestBackend.await(() -> (long) SPUtils.getParam("ltvTime", 0L) != 0);
        }
        server = TestBackend.server();
        // nanoTime makes the oaid unique per test, so reported() sees only this test's reports.
        app.oaid = "oaid-" + System.nanoTime(); // the backend answers per oaid
        app.channel = "huawei";
        TTAdSdk.setEcpm("250000");
    }

    // an interstitial entry with its thresholds, e.g. key(101, "ipu:1")
    private static String key(int id, String limits) {
        // Produces lenient JSON that config embeds, e.g. {id:101,adType:'插屏',ipu:1}.
        return "{id:" + id + ",adType:'插屏'," + limits + "}";
    }

    private void config(String types) {
        // Replaces the util's config with these keyInfoByTypeMap lists, so each test starts from
        // its own thresholds.
        util.setLocalData(new Gson().fromJson("{planId:'p',accountId:'a',keyInfoByTypeMap:{" + types + "}}", ActiveData.class));
    }

    /**
     * Waits until the path has more than before requests, then parses the newest body. Callers
     * take before just ahead of the action that uploads.
     */
    private JsonObject upload(String path, int before) {
        TestBackend.await(() -> server.requests(path).size() > before);
        List<String> bodies = server.requests(path);
        return JsonParser.parseString(bodies.get(bodies.size() - 1)).getAsJsonObject();
    }

    /**
     * The ad is shown only from adLoaded. If loading fails nothing uploads, and upload() waits in
     * vain.
     */
    private void showInterstitial() {
        InterstitialAdUtil.getInstance().loadAd(activity, "插屏", new IntersititialAdListener() {
            public void adLoaded() { InterstitialAdUtil.getInstance().showInterstitialFullAd(); }
            public void adLoadFail() { }
            public void adClose() { }
        });
    }

    @Test
    public void impressionUploadsByChannelAndCountsWithin7Days() {
        config("");
        app.channel = "oceanengine";
        int feed = server.requests(FEED).size();
        showInterstitial();
        // An eCPM of 250000 uploads money 2.5, and 100000 uploads 1.0 below, so money is the eCPM
        // divided by 100000. The oceanengine channel sends it to the feed endpoint.
        assertEquals(2.5, upload(FEED, feed).get("money").getAsDouble(), 0);
        assertEquals(2.5f, (float) SPUtils.getParam("ltvC", 0f), 0);

        app.channel = "huawei";
        TTAdSdk.setEcpm("100000");
        int market = server.requests(MARKET).size();
        RewardVideoAdUtil.getInstance().loadAd("激励视频", activity, new RewardVideoExListener() {
            public void onRewardedVideoAdLoaded() { RewardVideoAdUtil.getInstance().showAd(activity); }
            public void onRewardFailed(String s) { }
            public void onReward(boolean b) { }
            public void onClose() { }
        });
        assertEquals(1.0, upload(MARKET, market).get("money").getAsDouble(), 0);
        // After one interstitial and one reward video, both counters hold 1.
        assertEquals(1, (int) SPUtils.getParam("ipuJ", 0));
        assertEquals(1, (int) SPUtils.getParam("ipuC", 0));

        // Moving ltvTime back 8 days puts this show outside the 7-day window. It is still
        // uploaded, but ltvC and ipuC stay unchanged.
        SPUtils.setParam("ltvTime", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        showInterstitial();
        upload(MARKET, market + 1);
        assertEquals(1, (int) SPUtils.getParam("ipuC", 0)); // uploaded, not counted
        assertEquals(2.5f, (float) SPUtils.getParam("ltvC", 0f), 0);
    }

    @Test
    public void paymentStoresMoneyUploadsAndReports() {
        config("type4:[" + key(401, "payValue:1") + "]");
        int market = server.requests(MARKET).size();
        // Paying 30 stores paySuccessMoney, uploads adType vip to the market endpoint and reports
        // key 401. That report sets isReport3, where type4 maps to index 3 as type1 and type2 map
        // to isReport0 and isReport1.
        util.uploadPrice(app, 30);
        assertEquals(30f, (float) SPUtils.getParam("paySuccessMoney", 0f), 0);
        assertEquals("vip", upload(MARKET, market).get("adType").getAsString());
        TestBackend.await(() -> (int) SPUtils.getParam("isReport3", 0) == 1);
        assertEquals("[401]", reported().toString());
    }

    // key types this test's oaid reported, sorted (requests run in parallel)
    private List<Long> reported() {
        List<Long> ids = new ArrayList<>();
        for (String body : server.requests(REPORT)) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            // The server keeps every test's bodies, so only entries carrying this test's oaid are
            // collected.
            if (app.oaid.equals(o.get("oaid").getAsString())) ids.add(o.get("keyType").getAsLong());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test // the backend answers false for 101/201 the first time, true for the last of its lists (102, 202, 401)
    public void reportTakesFirstQualifyingEntryAndFollowsReply() {
        config("type1:[" + key(101, "ipu:1") + "," + key(102, "ipu:3") + "],"
                + "type2:[" + key(201, "ipu:1") + "," + key(202, "ipu:1") + "],"
                + "type3:[" + key(301, "ecpm:3000") + "," + key(302, "ipu:9") + "," + key(303, "ltv:9") + ","
                + key(304, "payValue:1") + "," + key(305, "reallyBehavior:1") + "],"
                + "type4:[{id:401,adType:'开屏插屏',ipu:3}]");
        // ltvC 5 misses 303's ltv of 9. ipuC 2 meets ipu:1 for 101 and 201 but not ipu:3 for 102,
        // and none of the type3 entries is reported.
        SPUtils.setParam("ltvC", 5f);
        SPUtils.setParam("ipuC", 2); // eCPM 2500
        SPUtils.setParam("ipuK", 1); // 401 counts splash and interstitial shows together
        // Each type sends its first qualifying entry, and the replies come back in parallel.
        util.report(app);
        // 101 and 201 false -> type1 and type2 move on; 401 true -> type4 stops
        TestBackend.await(() -> (int) SPUtils.getParam("upPosition1", 0) == 1
                && (int) SPUtils.getParam("upPosition2", 0) == 1 && (int) SPUtils.getParam("isReport3", 0) == 1);
        assertEquals("[101, 201, 401]", reported().toString());

        // With ipuC at 3, entry 102 now qualifies. The second round reports 102 and 202, whose
        // true replies set isReport0 and isReport1, while type4 has already stopped and 401 is not
        // sent again.
        SPUtils.setParam("ipuC", 3);
        util.report(app);
        TestBackend.await(() -> (int) SPUtils.getParam("isReport0", 0) == 1 && (int) SPUtils.getParam("isReport1", 0) == 1);
        assertEquals("[101, 102, 201, 202, 401]", reported().toString());
    }
}
