/*
 * Robolectric tests of the main screen. Each test starts through launch(), which makes sure the
 * shared test backend is running, stores the current time under "ltvTime", sets up MainActivity
 * and drains the main looper. The tests then drive the activity by clicking children of the bottom
 * bar, pressing back or running lifecycle steps. They check which fragment is shown, the bar
 * colour, toasts, dialogs, started activities and the ad counters kept in SPUtils ("ipuC" for
 * interstitials, "ipuK" for hot-start splashes).
 */
package com.teldarex.qilix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calbevik.common.CApplication;
import com.calbevik.common.activity.VipActivity;
import com.calbevik.common.util.SPUtils;
import com.google.gson.JsonParser;
import com.teldarex.qilix.activity.MainActivity;
import com.teldarex.qilix.fragment.NewChatListFragment;
import com.teldarex.qilix.util.ChatStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Shared with PickerTest through a static import; tests that need the ActivityController
     * instead repeat these steps by hand.
     */
    static MainActivity launch() {
        TestBackend.server();
        SPUtils.setParam("ltvTime", System.currentTimeMillis()); // impressions are counted under "ipuC"
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup, so fragments and ads queued at startup have run
        // before anything is asserted.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Reads the interstitial count from SPUtils, or 0 when nothing has been stored yet.
     */
    static int interstitials() {
        return (int) SPUtils.getParam("ipuC", 0);
    }

    static ViewGroup bar(MainActivity main) {
        // The bar comes from the navigation library's layout; its children are the tab views, from
        // left to right.
        return main.findViewById(com.next.easynavigation.R.id.rl_container);
    }

    static void tab(MainActivity main, int index) {
        // Draining the looper lets the fragment switch and any ad it triggers finish before the
        // caller asserts.
        bar(main).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchShowsTabsAndPicker() {
        MainActivity main = launch();
        String[] titles = {"首页", "FM", "消息", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) bar(main).getChildAt(i)).getText().toString());
        }
        Fragment first = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof NewChatListFragment && first.isVisible());
        // Launching alone already counts one interstitial, so later counts start from 1.
        assertEquals(1, interstitials());
    }

    @Test
    public void tabsShowFragmentColourBarLoadAdsAndRefreshMessages() {
        MainActivity main = launch();
        ChatStore.INSTANCE.save(main, "御姐女友", "你好", true);
        // Indexed by tab rather than by visit order: the first two tabs have a white bar and the
        // last two a black one.
        int[] colours = {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};
        // Visits each tab exactly once, starting away from the first tab, so every visit is a real
        // switch.
        int[] order = {2, 1, 3, 0};
        for (int n = 0; n < order.length; n++) {
            int index = order[n];
            tab(main, index);
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            // Exactly one fragment is visible at a time, the one at the clicked tab's index.
            for (int i = 0; i < 4; i++) assertEquals(i == index, fragments.get(i).isVisible());
            assertEquals(colours[index], ((ColorDrawable) bar(main).getBackground()).getColor());
            // One more interstitial for every second switch: n=0 gives 1, n=1 gives 2, n=2 gives
            // 2, n=3 gives 3.
            assertEquals(1 + (n + 1) / 2, interstitials());
        }
        ListView list = main.findViewById(R.id.lv_message);
        // The message saved before the switches is listed by its title, so the messages tab
        // reloads the store when it is shown.
        assertEquals("御姐女友", list.getAdapter().getItem(0));
    }

    @Test
    public void backAsksFirstThenExits() {
        MainActivity main = launch();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press only warns with a toast and leaves the activity running.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void testChannelShowsOaidAndCopies() {
        // Set before launch so the channel is already in place while the activity starts.
        CApplication.getInstance().channel = "test";
        MainActivity main = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // The positive button copies a text beginning with "oaid:" and confirms with a toast.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("oaid:"));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teenSwitchMakesPickerRefuse() {
        MainActivity main = launch();
        tab(main, 3);
        main.findViewById(R.id.sw_teenager).performClick();
        assertTrue((Boolean) SPUtils.getParam("teenager", false));
        tab(main, 0);
        main.findViewById(R.id.iv_start_chat).performClick();
        assertEquals("未成年人禁止使用", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null here because the refusal starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // this install's "开屏" income uploads (the splash stand-in's rit type is 3)
    static long splashUploads(BackendServer server) {
        // The server is a single shared instance held by TestBackend, so its log can hold uploads
        // from other tests; the oaid filter keeps only this app's uploads.
        return server.requests("/yg-api/appMarket/userIncomeReport").stream()
                .map(body -> JsonParser.parseString(body).getAsJsonObject())
                .filter(o -> o.get("adType").getAsString().equals("3")
                        && o.get("oaid").getAsString().equals(CApplication.getInstance().oaid))
                .count();
    }

    @Test
    public void hotStartShowsSplashAndUploadsItsRevenue() {
        BackendServer server = TestBackend.server();
        SPUtils.setParam("ltvTime", System.currentTimeMillis());
        // Built by hand instead of through launch() so the controller stays available for the
        // lifecycle steps below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(0, (int) SPUtils.getParam("ipuK", 0)); // the first start is not a hot start
        // Going back to the foreground through restart counts as a hot start and shows one splash.
        main.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, (int) SPUtils.getParam("ipuK", 0));
        // The upload is sent from a background thread, so await keeps draining the main looper
        // until exactly one matching body has reached the server.
        TestBackend.await(() -> splashUploads(server) == 1);
        main.pause().stop();
        // Starting another activity after the stop does not raise the hot-start count.
        Robolectric.buildActivity(VipActivity.class).setup(); // the VIP page shows none
        ShadowLooper.idleMainLooper();
        assertEquals(1, (int) SPUtils.getParam("ipuK", 0));
    }
}
