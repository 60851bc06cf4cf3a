/*
 * Hosts the app's four-tab main screen: once BaseActivity supplies the layout, setView grabs the
 * bottom navigation bar and setData builds the fragments, configures the bar and wires the tab
 * listener. Interstitial ads are requested on entry and again on every second tab selection, each
 * time only if the 插屏 key is enabled. The three 热启动开屏1 overrides supply ad settings to
 * BaseActivity. On the test channel a diagnostics dialog shows device identifiers and can copy
 * them.
 */
package com.teldarex.qilix.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calbevik.common.CApplication;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.dialog.PublicTextDialog;
import com.calbevik.common.myinterface.PublicTextDialogInterface;
import com.calbevik.common.util.ToastUtil;
import com.teldarex.qilix.R;
import com.teldarex.qilix.fragment.FMFragment;
import com.teldarex.qilix.fragment.MessageFragment;
import com.teldarex.qilix.fragment.MineFragment;
import com.teldarex.qilix.fragment.NewChatListFragment;
import com.next.easynavigation.view.EasyNavigationBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Returns the static reference assigned in setData, so it is null until setData has run.
     */
    public static MainActivity getInstance() {
        return mainActivity;
    }

    private static MainActivity mainActivity;
    public EasyNavigationBar navigationBar;


    /**
     * Held apart from the list so the tab listener can call refreshList on the same instance
     * placed at index 2.
     */
    private MessageFragment messageFragment;


    @Override
    protected int setLayout() {
        return R.layout.activity_main_new;
    }


    /**
     * Counts tab selections and is reset once it reaches 2, so between ads it holds 0 or 1.
     */
    private int tabclick = 0;
    /**
     * Index i of this array, both icon arrays and the fragments list must describe the same tab.
     */
    private final String[] tabText = {"首页", "FM", "消息", "我的"};
    //未选中icon
    private final int[] normalIcon = {R.mipmap.icon_first_normal_bg, R.mipmap.icon_second_normal_bg, R.mipmap.icon_third_normal_bg, R.mipmap.icon_fourth_normal_bg};
    //选中时icon
    private final int[] selectIcon = {R.mipmap.icon_first_select_bg, R.mipmap.icon_second_select_bg, R.mipmap.icon_third_select_bg, R.mipmap.icon_fourth_select_bg};
    /**
     * Insertion order here fixes the position values the tab listener switches on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private View navContainer;

    @Override
    protected void setView() {
        navigationBar = fvbi(R.id.navigationBar);
        // The library's inner container view, recolored per tab by the listener.
        navContainer = navigationBar.findViewById(com.next.easynavigation.R.id.rl_container);

    }

    @Override
    protected void setData() {
        // The ad is shown as soon as it finishes loading; a failed load or close does nothing.
        if (CApplication.getInstance().isShowAd("插屏")) {
            InterstitialAdUtil.getInstance().loadAd(this, "插屏", new IntersititialAdListener() {

                @Override
                public void adLoadFail() {

                }

                @Override
                public void adLoaded() {
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }
            });
        }
        // Published before the bar is built, so getInstance is already set by the time tab
        // callbacks run.
        mainActivity = this;
        //初始化fragment
        messageFragment = new MessageFragment();

        fragments.add(new NewChatListFragment());
        fragments.add(new FMFragment());
        fragments.add(messageFragment);
        fragments.add(new MineFragment());
        // All settings must precede build(); canScroll(false) stops the fragments from being
        // swiped between, so tabs change only through the bar.
        navigationBar.titleItems(tabText)
                .normalIconItems(normalIcon)
                .selectIconItems(selectIcon)
                .fragmentList(fragments)
                .fragmentManager(getSupportFragmentManager())
                .canScroll(false)
                .smoothScroll(true)
                .lineHeight(0)
                .msgPointLeft(-10)
                .msgPointTop(-10)
                .msgPointTextSize(9)
                .msgPointSize(18)
                .setMsgPointColor(Color.parseColor("#FF8787"))
                .mode(0)
                .selectTextColor(Color.parseColor("#FFFFFF"))
                .normalTextColor(Color.parseColor("#666666"))
                .setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() {
                    @Override
                    public boolean onTabSelectEvent(View view, int position) {
                        // Traced: first selection gives 1 and no ad; second gives 2, resets to 0
                        // and requests an ad; third gives 1 again.
                        tabclick++;
                        // Positions 0 and 1 get a white bar background, 2 and 3 black; other
                        // values leave it unchanged.
                        switch (position) {
                            case 0:
                            case 1:
                                navContainer.setBackgroundColor(Color.WHITE);
                                break;
                            case 2:
                            case 3:
                                navContainer.setBackgroundColor(Color.BLACK);
                                break;
                        }
                        if (tabclick == 2) {
                            tabclick = 0;
                            if (CApplication.getInstance().isShowAd("插屏")) {
                                InterstitialAdUtil.getInstance().loadAd(MainActivity.this, "插屏", new IntersititialAdListener() {

                                    @Override
                                    public void adLoadFail() {

                                    }

                                    @Override
                                    public void adLoaded() {
                                        InterstitialAdUtil.getInstance().showInterstitialFullAd();
                                    }

                                    @Override
                                    public void adClose() {

                                    }
                                });
                            }
                        }


                        switch (position) {
                            case 2:
                                // Runs on every selection of the message tab, so its list is
                                // refreshed each time it is shown.
                                messageFragment.refreshList();
                                break;
                        }
                        return false;
                    }

                    @Override
                    public boolean onTabReSelectEvent(View view, int i) {
                        return false;
                    }
                })
                .build();
        // Only the "test" channel opens the diagnostics dialog, right after the bar is built.
        if (CApplication.getInstance().channel.equals("test")) {
            showOaidInfo();
        }
    }


    private void showOaidInfo() {
        // The same string is both shown and copied, so the clipboard gets exactly what the dialog
        // displays.
        String content = "oaid:" + CApplication.getInstance().oaid + "\nisNature:" + CApplication.getInstance().isNature + ",\n是否风险:" + CApplication.getInstance().getAliyunDeviceStatus();
        new PublicTextDialog(mContext, "oaid", content, new PublicTextDialogInterface() {
            @Override
            public void enterClick() {
                // The confirm button copies the text as plain-text clip data and confirms with a
                // short toast; cancel does nothing.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData       clip        = ClipData.newPlainText("text", content);
                clipboard.setPrimaryClip(clip);
                ToastUtil.showShortToast("已复制");

            }

            @Override
            public void cancleClick() {

            }
        }).show();
    }


    @Override
    protected String getPlacementId() {
        // The placement, scenario and show-flag overrides all read the same 热启动开屏1 key, so they
        // stay consistent.
        return CApplication.getInstance().getPlacementId("热启动开屏1");
    }

    @Override
    protected String getScenarioId() {
        return CApplication.getInstance().getSceneId("热启动开屏1");
    }

    @Override
    protected boolean isShowAd() {
        return CApplication.getInstance().isShowAd("热启动开屏1");
    }

    @Override
    protected void setClick() {

    }

    @Override
    public void onBackPressed() {
        // Back presses go to exitWithTips instead of the default finish.
        exitWithTips();
    }

}
