/*
 * Checks the shared utility and network classes. SPUtils round-trips each stored type, and
 * ConvertUtil unwraps data on code 200 while toasting the msg on any other code.
 * HttpBuiler.resolve redirects backend URLs to TestBackend's server only while the server property
 * is set. A full post through HttpBuiler and GenericsCallback then reads the real product list.
 */
package com.calbevik.common.net;

import static org.junit.Assert.*;

import com.calbevik.common.model.PublicData;
import com.calbevik.common.model.vip.VipData;
import com.calbevik.common.model.vip.VipModel;
import com.calbevik.common.ro.VipRo;
import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.teldarex.qilix.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    @Test
    public void spUtilsKeepsEachType() {
        Object[] values = {"a", true, 7, 8L, 1.5f};
        for (Object value : values) {
            // The key comes from the value's text, so 8L is stored under "k8" and 1.5f under
            // "k1.5".
            SPUtils.setParam("k" + value, value);
        }
        assertEquals("a", SPUtils.getParam("ka", ""));
        assertEquals(true, SPUtils.getParam("ktrue", false));
        assertEquals(7, SPUtils.getParam("k7", 0));
        assertEquals(8L, SPUtils.getParam("k8", 0L));
        assertEquals(1.5f, SPUtils.getParam("k1.5", 0f));
        // An absent key yields the default that was passed in.
        assertEquals(9, SPUtils.getParam("missing", 9));
    }

    @Test
    public void convertGivesDataOn200ElseToastsMsg() {
        Gson gson = new Gson();
        // The ReplyModel subclass fixes the generic type, so Gson fills data as a String, which a
        // class literal of PublicData<String> cannot express.
        PublicData<String> ok = gson.fromJson("{\"code\":200,\"msg\":\"成功\",\"data\":\"x\"}", ReplyModel.class);
        assertEquals("x", new ConvertUtil<String>(null).convert(ok));
        assertNull(ShadowToast.getTextOfLatestToast());
        PublicData<String> bad = gson.fromJson("{\"code\":500,\"msg\":\"商品不存在\",\"data\":\"x\"}", ReplyModel.class);
        assertNull(new ConvertUtil<String>(null).convert(bad));
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverSettingSendsBackendHostsToStandIn() {
        BackendServer server = TestBackend.server();
        String url = "http://api.example/yg-api/pay/getProductList";
        // The /yg-api URL gets the server's base in place of its host, while the other host passes
        // through unchanged.
        assertEquals(server.url() + "/yg-api/pay/getProductList", HttpBuiler.resolve(url));
        assertEquals("http://other.example/a", HttpBuiler.resolve("http://other.example/a"));
        // Without the property, even the backend URL is returned as is. finally restores the
        // property so later tests still reach the server.
        System.clearProperty(HttpBuiler.SERVER_PROPERTY);
        try {
            assertEquals(url, HttpBuiler.resolve(url));
        } finally {
            System.setProperty(HttpBuiler.SERVER_PROPERTY, server.url());
        }

        SPUtils.setParam("token", "t1");
        VipRo ro = new VipRo();
        ro.setPackageName("com.teldarex.qilix");
        // The one-element array lets the anonymous callback hand its result to the await lambda,
        // which needs an effectively final reference.
        List<?>[] products = new List<?>[1];
        HttpBuiler.postStringBuilder(url).content(new Gson().toJson(ro)).build()
                .execute(new GenericsCallback<VipModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        fail(e.toString());
                    }

                    @Override
                    public void onResponse(VipModel response, int id) {
                        products[0] = new ConvertUtil<List<VipData>>(null).convert(response);
                    }
                });
        TestBackend.await(() -> products[0] != null);
        // The server returns 7 products, and the third is a 会员 plan.
        assertEquals(7, products[0].size());
        assertTrue(((VipData) products[0].get(2)).getProductName().contains("会员"));
        // Only packageName appears in the body, because Gson leaves out null fields by default.
        assertEquals("{\"packageName\":\"com.teldarex.qilix\"}", server.requests("/yg-api/pay/getProductList").get(0));
    }

    /**
     * Gives Gson a concrete type for PublicData<String>.
     */
    static class ReplyModel extends PublicData<String> {
    }
}
