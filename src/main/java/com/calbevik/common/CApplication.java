/*
 * Holds app-wide state for the other classes. onCreate sets the static instance, starts the dialog
 * and utility libraries, reads the channel and parses assets/ad_settings.json into per-slot
 * settings. It then asks MdidSdkHelper for the OAID and, in that callback, reports the install.
 * The activation reply fills isNature, isAliyunDeviceOpen and aliyunDeviceStatus and hands its
 * data to UpdateAdPriceUtil2, so these keep their defaults until the reply arrives and also if it
 * fails. Ad helpers look up slots by name through isShowAd, getPlacementId, getSceneId and
 * getAdUrl; a missing slot or key gives false or an empty string.
 */
package com.calbevik.common;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.calbevik.common.ad.model.activeNew.ActiveData;
import com.calbevik.common.ad.model.activeNew.ActiveModel;
import com.calbevik.common.ad.util.uploadPriceUtil.UpdateAdPriceUtil2;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.ChannelUtil;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kongzue.dialogx.DialogX;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static CApplication instance;

    public String channel;
    /**
     * Empty until the MdidSdkHelper callback gives a supplier; active() sends whatever value is
     * set at that moment.
     */
    public String oaid = "";
    public boolean isNature;
    public boolean isAliyunDeviceOpen;
    public double vipMoney;
    public boolean isVipBack;
    public boolean isOne;
    public boolean isWXPaySuccess;
    /** Started BaseActivity screens, and whether all of them last stopped by going to the background. */
    public int startedActivities;
    /**
     * Read by BaseActivity.onStart to decide the hot-start splash. It starts false, so the very
     * first screen of a cold start shows none.
     */
    public boolean isInBackground;

    /**
     * Empty until a successful activation reply sets it; a reply without the field may leave it
     * null.
     */
    private String aliyunDeviceStatus = "";
    /** The ad slots from assets/ad_settings.json, by slot name. */
    private JsonObject adSettings = new JsonObject();

    public static CApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any getInstance call made later in start-up sees this object.
        instance = this;
        // No manifest merging here: the libraries' own start-up providers don't run.
        DialogX.init(this);
        Utils.init(this);
        channel = ChannelUtil.getChannel(this);
        // A missing or unreadable asset is only logged. adSettings then stays the empty object, so
        // every slot reads as not shown with empty ids.
        try (Reader reader = new InputStreamReader(getAssets().open("ad_settings.json"), StandardCharsets.UTF_8)) {
            adSettings = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // active() runs inside this callback so the report carries the OAID when one is available;
        // with a null supplier it still runs, with an empty oaid.
        MdidSdkHelper.InitSdk(this, false, (isSupport, supplier) -> {
            if (supplier != null) {
                oaid = supplier.getOAID();
            }
            active();
        });
    }

    /**
     * Reports the install and takes the reply's settings: the reporting thresholds, whether the
     * user is natural and the device check.
     */
    private void active() {
        // The body is a JSON object with packageName, channel and oaid, serialized with Gson.
        Map<String, Object> map = new HashMap<>();
        map.put("packageName", PackageUtils.getPackageName(this));
        map.put("channel", channel);
        map.put("oaid", oaid);
        HttpBuiler.postStringBuilder("https://report.example/yg-api/active/activate")
                .content(new Gson().toJson(map))
                .build()
                .execute(new GenericsCallback<ActiveModel>(new JsonGenericsSerializator()) {
                    // Failures are dropped: isNature and the device fields keep their current
                    // values.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(ActiveModel response, int id) {
                        ActiveData data = response.getData();
                        // A non-200 code or absent data leaves every field as it was.
                        if (response.getCode() != 200 || data == null) {
                            return;
                        }
                        // The whole reply, thresholds included, goes to UpdateAdPriceUtil2, which
                        // the ad helpers call on each impression.
                        UpdateAdPriceUtil2.getInstance().setLocalData(data);
                        isNature = data.isNature();
                        isAliyunDeviceOpen = data.isAliyunDeviceOpen();
                        aliyunDeviceStatus = data.getAliyunDeviceStatus();
                    }
                });
    }

    public boolean getIsVip() {
        // Read from SPUtils on every call, not cached; false is passed as the default when nothing
        // is stored under "isVip".
        return (Boolean) SPUtils.getParam("isVip", false);
    }

    public String getAliyunDeviceStatus() {
        return aliyunDeviceStatus;
    }

    private JsonObject slot(String name) {
        // An unknown name gives a fresh empty object, so callers never get null.
        return adSettings.has(name) ? adSettings.getAsJsonObject(name) : new JsonObject();
    }

    private String slotValue(String name, String key) {
        JsonObject slot = slot(name);
        // A missing key gives "". For example, a slot {"placementId":"x"} gives "x" for
        // placementId and "" for sceneId.
        return slot.has(key) ? slot.get(key).getAsString() : "";
    }

    public boolean isShowAd(String name) {
        JsonObject slot = slot(name);
        // Shown only when the slot has a "show" key that is true; a missing slot or key means
        // hidden.
        return slot.has("show") && slot.get("show").getAsBoolean();
    }

    public String getPlacementId(String name) {
        return slotValue(name, "placementId");
    }

    public String getSceneId(String name) {
        return slotValue(name, "sceneId");
    }

    public String getAdUrl(String name) {
        return slotValue(name, "url");
    }
}
