/*
 * Robolectric tests of the character picker on the first tab. Helpers turn a view's drawable or
 * background back into its resource entry name, so a test can check which page, gender or
 * background is shown. start() picks a page, sets the two CApplication flags that decide what a
 * click on start chat does, clicks and returns the intent that was launched. Across the tests, one
 * click either opens ChatActivity with the character's JSON, sends the user to VipActivity, or
 * shows an ADForFreeDialog whose buttons unlock the character, open VIP or close the dialog.
 */
package com.teldarex.qilix;

import static com.teldarex.qilix.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calbevik.common.CApplication;
import com.calbevik.common.activity.VipActivity;
import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teldarex.qilix.activity.ChatActivity;
import com.teldarex.qilix.activity.ChatListActivity;
import com.teldarex.qilix.activity.MainActivity;
import com.teldarex.qilix.dialog.ADForFreeDialog;
import com.teldarex.qilix.model.ChatListDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * A test can set public flags on the application object and read its private ad settings
     * through reflection.
     */
    private final CApplication app = CApplication.getInstance();

    /**
     * Turns a resource id into its entry name, for example the name of a drawable file.
     */
    private static String res(View view, int id) {
        return view.getResources().getResourceEntryName(id);
    }

    private static String drawn(ImageView view) {
        // Relies on Robolectric recording which resource each drawable was created from.
        return res(view, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static String background(MainActivity main) {
        View root = main.findViewById(R.id.rl_root);
        return res(root, shadowOf(root.getBackground()).getCreatedFromResId());
    }

    /** Clicks start chat on the given page and returns the started activity's intent, or null. */
    private Intent start(MainActivity main, int page, boolean nature, boolean open) {
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(page, false);
        app.isNature = nature;
        // Both flags are set before the click because the click handler reads them to choose
        // between chat, VIP and the ad offer.
        app.isAliyunDeviceOpen = open;
        main.findViewById(R.id.iv_start_chat).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric removes the intent from its queue, so each call sees only activities started
        // since the previous one.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertChat(Intent intent, String title) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The extra "DATA" must be exactly the Gson form of the pool entry with this title.
        assertEquals(new Gson().toJson(ChatListDataPool.INSTANCE.getByTitle(title)), intent.getStringExtra("DATA"));
    }

    @Test
    public void swipesFollowBackgroundCountAdsAndBadges() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.vp);
        // The picker holds 14 characters of one gender; the list test below counts the same 14.
        assertEquals(14, pager.getAdapter().getCount());
        for (int page = 1; page <= 4; page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            // The background follows the page, one number higher: page 1 gives
            // "character_boy_list_bg_2".
            assertEquals("character_boy_list_bg_" + (page + 1), background(main));
            // Pages 1 to 3 keep the single interstitial from launch; reaching page 4 adds a second
            // one.
            assertEquals(page < 4 ? 1 : 2, interstitials());
        }
        // A user who is not VIP sees the badge on at least the first tagged view.
        assertEquals(View.VISIBLE, pager.findViewWithTag("ivBadge").getVisibility());
    }

    @Test // a VIP's badges go on resume
    public void vipHidesBadgesOnResume() {
        // The activity is not started through launch(), so the backend is not required here; isVip
        // is stored only after creation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.vp);
        SPUtils.setParam("isVip", true);
        // The VIP flag has an effect only once the activity resumes.
        controller.pause().resume();
        assertEquals(View.GONE, pager.findViewWithTag("ivBadge").getVisibility());
    }

    @Test
    public void genderSwitchChangesPagesAndIcon() {
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2, false);
        ImageView gender = main.findViewById(R.id.iv_gender);
        gender.performClick();
        assertEquals("icon_gender_female", drawn(gender));
        // Switching gender keeps the current page: page 2 gives the girl background numbered 3.
        assertEquals("character_girl_list_bg_3", background(main));
        ViewPager pager = main.findViewById(R.id.vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every attached page child now draws a girl image.
            assertTrue(drawn(pager.getChildAt(i).findViewWithTag("iv")).startsWith("vp_character_girl_"));
        }
        gender.performClick();
        assertEquals("icon_gender_male", drawn(gender));
    }

    @Test // teen mode: MainTest.teenSwitchMakesPickerRefuse
    public void startChatOpensFreePagesAndSendsNaturalUsersToVip() {
        MainActivity main = launch();
        // With both flags true, pages 0 and 1 open chat directly; page 2 sends the user to VIP.
        assertChat(start(main, 0, true, true), "控制欲男友");
        assertChat(start(main, 1, true, true), "忠诚男友");
        assertEquals(VipActivity.class.getName(), start(main, 2, true, true).getComponent().getClassName());
        // With both flags false, page 2 opens chat without any offer.
        assertChat(start(main, 2, false, false), "运动男友");
    }

    @Test
    public void adOfferUnlocksForHalfAnHourAndOffersVip() {
        MainActivity main = launch();
        // With isNature false and the device flag on, page 2 starts nothing and shows the ad offer
        // instead.
        assertNull(start(main, 2, false, true));
        // The dialog is added under an empty tag, so it is found by that tag.
        ADForFreeDialog dialog = (ADForFreeDialog) main.getSupportFragmentManager().findFragmentByTag("");
        dialog.requireView().findViewById(R.id.tv_watch_ad).performClick();
        ShadowLooper.idleMainLooper();
        // Watching the ad stores a positive long under the character's title, then opens the chat.
        assertTrue((long) SPUtils.getParam("运动男友", 0L) > 0);
        assertChat(shadowOf(main).getNextStartedActivity(), "运动男友");
        // While that value is stored, the same page opens chat directly without showing the offer
        // again.
        assertChat(start(main, 2, false, true), "运动男友");
        // The unlock covers only that character; page 3 shows the offer again.
        assertNull(start(main, 3, false, true));
        dialog = (ADForFreeDialog) main.getSupportFragmentManager().findFragmentByTag("");
        dialog.requireView().findViewById(R.id.tv_open_vip).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsOneGenderAndOpensChatVipAndMessages() {
        MainActivity main = launch();
        main.findViewById(R.id.iv_gender).performClick();
        main.findViewById(R.id.iv_to_chat_list).performClick();
        // The list activity is built from the intent that main started, so it receives the same
        // extras.
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView recycler = list.findViewById(R.id.rv_chat_list);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        assertEquals(14, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        // Position 13, the last item, is bound while the picker shows the other gender, so it is
        // the girl character checked below.
        adapter.bindViewHolder(holder, 13);
        app.isAliyunDeviceOpen = false;
        holder.itemView.performClick();
        assertChat(shadowOf(list).getNextStartedActivity(), "运动女友");
        // the ad offer: a reward video that fails to load closes it
        ReflectionHelpers.<JsonObject>getField(app, "adSettings").remove("激励视频");
        app.isAliyunDeviceOpen = true;
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
        list.getSupportFragmentManager().findFragmentByTag("").requireView().findViewById(R.id.tv_watch_ad).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(list.getSupportFragmentManager().findFragmentByTag(""));
        list.findViewById(R.id.tv_to_vip).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.tv_to_mine).performClick();
        ShadowLooper.idleMainLooper();
        // The mine button switches main to the fragment at index 2 and finishes the list screen.
        assertTrue(main.getSupportFragmentManager().getFragments().get(2).isVisible());
        assertTrue(list.isFinishing());
    }
}
