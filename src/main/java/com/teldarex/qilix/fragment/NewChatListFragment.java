/*
 * Shows a swipeable pager of character portraits, paints the page-specific background, and opens a
 * chat for the chosen character, possibly after a VIP screen or a rewarded video. The views list
 * holds the pages; the generators fill it, the anonymous PagerAdapter displays it, and the badge
 * methods find each page's badge by tag. The gender field and the selected position set which list
 * is built, which background is drawn and which title toChatActivity looks up. Page selections
 * also count toward an interstitial ad, shown once per four selections. initView must bind the
 * views before initData and initClick use them.
 */
package com.teldarex.qilix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calbevik.common.CApplication;
import com.calbevik.common.activity.VipActivity;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.myinterface.RewardVideoExListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.ad.util.RewardVideoAdUtil;
import com.calbevik.common.base.BaseFragment;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.ToastUtil;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.teldarex.qilix.R;
import com.teldarex.qilix.activity.ChatActivity;
import com.teldarex.qilix.activity.ChatListActivity;
import com.teldarex.qilix.dialog.ADForFreeDialog;
import com.teldarex.qilix.model.ChatListData;
import com.teldarex.qilix.model.ChatListDataPool;
import com.teldarex.qilix.vm.ChatListVM;

import java.util.ArrayList;
import java.util.List;

public class NewChatListFragment extends BaseFragment {
    private ViewPager viewPager;

    /**
     * Counts page selections since the last interstitial attempt or resume; it is reset at 4 and
     * in onResume.
     */
    private int scrollCount = 0;

    /**
     * Only 1 and 0 are ever written by the toggle; updateBackground treats 0 as female and
     * anything else as male, while toChatActivity treats 1 as male and anything else as female, so
     * the two agree for these values.
     */
    private int gender = 1; // 默认男性
    private LinearLayout llRoot;


    private ImageView ivGender;
    private ImageView ivChatList;
    private ImageView ivStartChat;

    private PagerAdapter characterAdapter;

    /**
     * The pager's pages, shared by the adapter, the badge methods and the generators; each rebuild
     * clears it in place, so the adapter always reads the current list.
     */
    private List<FrameLayout> views = new ArrayList<>();

    /**
     * Last selected page index; it starts at 0, which matches the first page because no selection
     * event fires before the first swipe.
     */
    private int position;

    private ChatListVM chatListVM;

    /**
     * One background per page, indexed by page position; its 14 entries match the 14 pages a
     * generator builds, so every page gets a background.
     */
    private final int[] ivBgMale = {
            R.mipmap.character_boy_list_bg_1,
            R.mipmap.character_boy_list_bg_2,
            R.mipmap.character_boy_list_bg_3,
            R.mipmap.character_boy_list_bg_4,
            R.mipmap.character_boy_list_bg_5,
            R.mipmap.character_boy_list_bg_6,
            R.mipmap.character_boy_list_bg_7,
            R.mipmap.character_boy_list_bg_8,
            R.mipmap.character_boy_list_bg_9,
            R.mipmap.character_boy_list_bg_10,
            R.mipmap.character_boy_list_bg_11,
            R.mipmap.character_boy_list_bg_12,
            R.mipmap.character_boy_list_bg_13,
            R.mipmap.character_boy_list_bg_14
    };

    private final int[] ivBgFemale = {
            R.mipmap.character_girl_list_bg_1,
            R.mipmap.character_girl_list_bg_2,
            R.mipmap.character_girl_list_bg_3,
            R.mipmap.character_girl_list_bg_4,
            R.mipmap.character_girl_list_bg_5,
            R.mipmap.character_girl_list_bg_6,
            R.mipmap.character_girl_list_bg_7,
            R.mipmap.character_girl_list_bg_8,
            R.mipmap.character_girl_list_bg_9,
            R.mipmap.character_girl_list_bg_10,
            R.mipmap.character_girl_list_bg_11,
            R.mipmap.character_girl_list_bg_12,
            R.mipmap.character_girl_list_bg_13,
            R.mipmap.character_girl_list_bg_14
    };

    /**
     * Twelve locked portraits; generateGirlList puts two free pages in front, giving 14 pages to
     * match the background arrays and switch cases 0 to 13.
     */
    private final int[] ivCharacterFemale = {
            R.mipmap.vp_character_girl_3,
            R.mipmap.vp_character_girl_4,
            R.mipmap.vp_character_girl_5,
            R.mipmap.vp_character_girl_6,
            R.mipmap.vp_character_girl_7,
            R.mipmap.vp_character_girl_8,
            R.mipmap.vp_character_girl_9,
            R.mipmap.vp_character_girl_10,
            R.mipmap.vp_character_girl_11,
            R.mipmap.vp_character_girl_12,
            R.mipmap.vp_character_girl_13,
            R.mipmap.vp_character_girl_14
    };

    private final int[] ivCharacterMale = {
            R.mipmap.vp_character_boy_3,
            R.mipmap.vp_character_boy_4,
            R.mipmap.vp_character_boy_5,
            R.mipmap.vp_character_boy_6,
            R.mipmap.vp_character_boy_7,
            R.mipmap.vp_character_boy_8,
            R.mipmap.vp_character_boy_9,
            R.mipmap.vp_character_boy_10,
            R.mipmap.vp_character_boy_11,
            R.mipmap.vp_character_boy_12,
            R.mipmap.vp_character_boy_13,
            R.mipmap.vp_character_boy_14
    };

    /**
     * Binds the views by id; viewPager, llRoot and the three image buttons are used by initData
     * and initClick, so this must run first.
     */
    @Override
    protected void initView() {
        viewPager = fvbi(R.id.vp);
        llRoot = fvbi(R.id.rl_root);
        ivGender = fvbi(R.id.iv_gender);
        ivChatList = fvbi(R.id.iv_to_chat_list);
        ivStartChat = fvbi(R.id.iv_start_chat);


    }

    /**
     * Adds the twelve array frames with the VIP badge, then inserts two free frames at indices 0
     * and 1, shifting the rest to 2 to 13; toChatActivity treats indices 0 and 1 as the free
     * characters.
     */
    private void generateGirlList() {
        views.clear();
        // 添加女友图片
        for (int id : ivCharacterFemale) {
            views.add(generateFrameLayout(id, true));
        }
        views.add(0, generateFrameLayout(R.mipmap.vp_character_girl_1, false));
        views.add(1, generateFrameLayout(R.mipmap.vp_character_girl_2, false));
    }

    /**
     * Same layout as generateGirlList for the male set: two free frames at 0 and 1, then the
     * twelve badged frames at 2 to 13.
     */
    private void generateBoyList() {
        views.clear();
        // 添加男友图片
        for (int id : ivCharacterMale) {
            views.add(generateFrameLayout(id, true));
        }
        views.add(0, generateFrameLayout(R.mipmap.vp_character_boy_1, false));
        views.add(1, generateFrameLayout(R.mipmap.vp_character_boy_2, false));
    }

    /**
     * isVipCharacter true gives the VIP corner badge, false the other one. The image fills the
     * frame, scaled with FIT_CENTER.
     */
    private FrameLayout generateFrameLayout(int drawableRes, boolean isVipCharacter) {
        FrameLayout frameLayout = new FrameLayout(this.mContext);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // 创建 ivBadge
        ImageView ivBadge = new ImageView(this.mContext);
        // The tag lets setBadgeVisibility and setAllBadgesVisibility find the badge without
        // holding a reference.
        ivBadge.setTag("ivBadge");
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        badgeParams.gravity = Gravity.START | Gravity.TOP; // 左上角
        ivBadge.setLayoutParams(badgeParams);
        if (isVipCharacter) {
            ivBadge.setImageResource(R.mipmap.icon_topleft_vip);
        } else {
            ivBadge.setImageResource(R.mipmap.icon_topleft_wbcl);
        }

        // 创建 ImageView
        ImageView imageView = new ImageView(this.mContext);
        // The portrait is added before the badge, so the badge, added later, draws on top.
        imageView.setTag("iv");
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(drawableRes);

        // 先添加背景图片
        frameLayout.addView(imageView);

        // 最后添加角标，确保它在最上层
        if (!CApplication.getInstance().getIsVip()) {
            // The badge is attached only if the user is not VIP when the frame is built; frames
            // built while VIP have no badge child, so the tag lookups in the visibility methods
            // return null and skip them.
            frameLayout.addView(ivBadge);
        }

        return frameLayout;
    }


    /**
     * Out-of-range indices are ignored; with 14 pages, index 14 or -1 changes nothing.
     */
    public void setBadgeVisibility(int index, boolean visible) {
        if (index >= 0 && index < views.size()) {
            FrameLayout frameLayout = views.get(index);
            View ivBadge = frameLayout.findViewWithTag("ivBadge");
            if (ivBadge != null) {
                ivBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Applies the same tag lookup to every page; pages without a badge child are skipped.
     */
    public void setAllBadgesVisibility(boolean visible) {
        for (FrameLayout frameLayout : views) {
            View ivBadge = frameLayout.findViewWithTag("ivBadge");
            if (ivBadge != null) {
                ivBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }


    @Override
    protected void initData() {

        chatListVM = new ViewModelProvider(this).get(ChatListVM.class);

        // Starts with the male set to match the default gender of 1.
        generateBoyList();

        // 设置 PagerAdapter
        characterAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads the live list size, so a rebuilt list of a different length is picked up
                // on the next notifyDataSetChanged.
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the same view instance it adds, which is what lets isViewFromObject use
                // identity comparison.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the object handed back by instantiateItem, which is the page view
                // itself.
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes notifyDataSetChanged destroy and
                // re-instantiate all pages from the rebuilt list; otherwise the pager would keep
                // showing the previous gender's frames.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        viewPager.setAdapter(characterAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 随着 position 改变背景
                updateBackground(position);
                // Stored for the start-chat button, which sends this index to toChatActivity.
                NewChatListFragment.this.position = position;
                scrollCount++;

                Log.d("scrollCount", "scrollCount: " + scrollCount);
                // Example: four swipes from page 0 to 1, 2, 3, 4 raise the count to 4 on the last
                // one, which resets it to 0 and requests one interstitial.
                if (scrollCount >= 4) {
                    // 获取插屏广告，执行滑动事件的次数，达到4次展示一次
                    scrollCount = 0;
                    // The count is reset even when this check fails, so a blocked ad does not
                    // trigger on every later swipe.
                    if (CApplication.getInstance().isShowAd("插屏")) {
                        InterstitialAdUtil.getInstance().loadAd(requireActivity(), "插屏", new IntersititialAdListener() {
                            // The ad is shown as soon as it loads; close and load failure do
                            // nothing, so the count stays at 0 either way.
                            @Override
                            public void adLoaded() {
                                // 加载成功之后展示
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
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    @Override
    protected void initClick() {

        // Opens the VIP screen directly, with no gender or character passed.
        fvbi(R.id.iv_to_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toClass(VipActivity.class);

            }
        });

        ivStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 进入到聊天界面

                Log.d("ivStartChat", "gender: " + gender + "    position:" + position);
                // Uses the stored gender and last selected index to pick the character.
                toChatActivity(gender, position);

            }
        });

        ivChatList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 跳转人设
                Bundle bundle = new Bundle();
                // Only the gender is passed under the key "gender"; the current page is not sent.
                bundle.putInt("gender", gender);
                toClass(ChatListActivity.class, bundle);

            }
        });


        ivGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换性别并更新图片
                int currentItem = viewPager.getCurrentItem();

                // Flips between 1 and 0, updates the icon and rebuilds views for the new set.
                if (gender == 1) {
                    gender = 0;
                    ivGender.setImageResource(R.mipmap.icon_gender_female);
                    generateGirlList();
                } else {
                    gender = 1;
                    ivGender.setImageResource(R.mipmap.icon_gender_male);
                    generateBoyList();
                }
                // The rebuild relies on getItemPosition returning POSITION_NONE; then the
                // background is redrawn for the index read before the rebuild, so the new gender's
                // background appears at the same page index.
                characterAdapter.notifyDataSetChanged();
                updateBackground(currentItem);
            }
        });
    }

    /**
     * Replaces the list with one frame per id; unlike generateFrameLayout, every frame here gets
     * the non-VIP badge icon, whatever the user's VIP state.
     */
    private void updateViewList(int[] imageResIds) {
        views.clear();
        for (int imageResId : imageResIds) {

            // 创建 FrameLayout 来容纳 ImageView 和 ivBadge
            FrameLayout frameLayout = new FrameLayout(this.mContext);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));


            // 创建 ivBadge
            ImageView ivBadge = new ImageView(this.mContext);
            ivBadge.setTag("ivBadge");
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            badgeParams.gravity = Gravity.START | Gravity.TOP; // 左上角
            ivBadge.setLayoutParams(badgeParams);
            ivBadge.setImageResource(R.mipmap.icon_topleft_wbcl);

            // 创建 ImageView
            ImageView imageView = new ImageView(this.mContext);
            imageView.setTag("iv");
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            imageView.setLayoutParams(imageParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(imageResId);


            // 先添加背景图片
            frameLayout.addView(imageView);

            // 最后添加角标，确保它在最上层
            frameLayout.addView(ivBadge);

            // 将 FrameLayout 加入到 views 列表中
            views.add(frameLayout);
        }
    }


    /**
     * Indices past the array leave the previous background in place instead of throwing; with 14
     * pages and 14 entries every valid page has one.
     */
    private void updateBackground(int position) {
        if (gender == 0) {
            if (position < ivBgFemale.length) {
                llRoot.setBackgroundResource(ivBgFemale[position]);
            }
        } else {
            if (position < ivBgMale.length) {
                llRoot.setBackgroundResource(ivBgMale[position]);
            }
        }
    }


    /**
     * Maps the page index and gender to a title in ChatListDataPool; indices 0 and 1 clear
     * isShowDialog so the free characters skip the VIP and ad gates in jump.
     */
    private void toChatActivity(int gender, int position) {
        ChatListData chatListData = null;
        // The field is set to true on every call, so a free character chosen earlier does not
        // leave gating turned off for the next one.
        isShowDialog = true;

        switch (position) {
            case 0:
                isShowDialog = false;
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("控制欲男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("元气女友");
                }
                break;
            case 1:
                isShowDialog = false;
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("忠诚男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("学霸女友");
                }
                break;

            case 2:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("运动男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("撒娇女友");
                }
                break;
            case 3:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("霸道男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("御姐女友");
                }
                break;
            case 4:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("温柔男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("文艺女友");
                }
                break;
            case 5:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("傲娇男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("可爱女友");
                }
                break;
            case 6:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("幽默男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("高冷女友");
                }
                break;
            case 7:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("高冷男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("甜美女友");
                }
                break;
            case 8:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("贴心男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("知性女友");
                }
                break;
            case 9:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("学霸男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("活泼女友");
                }
                break;
            case 10:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("冰山男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("千金女友");
                }
                break;
            case 11:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("奶狗男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("猫系女友");
                }
                break;
            case 12:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("腹黑男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("腼腆女友");
                }
                break;
            case 13:
                if (gender == 1) {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("稳重男友");
                } else {
                    chatListData = ChatListDataPool.INSTANCE.getByTitle("运动女友");
                }
                break;

            default:

                break;
        }


        // If the teenager preference is set, only a toast appears and no screen opens.
        if ((Boolean) SPUtils.getParam("teenager", false)) {
            ToastUtil.showLongToast("未成年人禁止使用");
        } else {
            jump(chatListData, isShowDialog);
        }
    }

    /**
     * Written by toChatActivity right before it calls jump; true means the character is subject to
     * the VIP or ad gates.
     */
    private boolean isShowDialog = true;

    /**
     * Defaults to gating enabled for callers that give no flag.
     */
    private void jump(ChatListData data) {
        jump(data, true);
    }

    public void jump(ChatListData data, boolean isShowDialog){

        // The character title doubles as the preference key storing when that character was last
        // unlocked by a rewarded video.
        String title = data.getTitle();
        long time = (long) SPUtils.getParam(title, 0L);
        //当前大于半小时
        boolean isHalfHourPassed = System.currentTimeMillis() - time >= 30 * 60 * 1000;
        Intent intent;
        //少年模式禁止跳转
        if ((Boolean) SPUtils.getParam("teenager", false)) {
            ToastUtil.showLongToast("未成年人禁止使用");
        } else {
            //需要判断会员 和角色是高级还是普通的类型
            if (CApplication.getInstance().isNature && CApplication.getInstance().isAliyunDeviceOpen && isShowDialog && (!CApplication.getInstance().getIsVip())) {
                toClass(VipActivity.class);
            } else if (!CApplication.getInstance().getIsVip() && (!CApplication.getInstance().isNature) && CApplication.getInstance().isAliyunDeviceOpen && isShowDialog && isHalfHourPassed) {//普通人设看广告
                ADForFreeDialog dialog = new ADForFreeDialog();
                dialog.setCallback(new ADForFreeDialog.Callback() {
                    @Override
                    public void onAD() {
                        WaitDialog.show("获取资源中，请稍后...");
                        RewardVideoAdUtil.getInstance().loadAd("激励视频", requireActivity(), new RewardVideoExListener() {
                            @Override
                            public void onReward(boolean isReward) {
                                // Saving the unlock time means this character opens directly for
                                // the next 30 minutes.
                                SPUtils.setParam(title, System.currentTimeMillis());
                                // ChatActivity receives the character as Gson JSON under "DATA",
                                // the same form as the direct path.
                                Intent intent1 = new Intent(requireActivity(), ChatActivity.class)
                                        .putExtra("DATA", new Gson().toJson(data));
                                requireActivity().startActivity(intent1);
                            }

                            @Override
                            public void onRewardFailed(String msg) {
                                // On failure both dialogs close and nothing opens, so the user is
                                // left on the pager.
                                WaitDialog.dismiss();
                                dialog.dismiss();
                            }

                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onRewardedVideoAdLoaded() {
                                // The offer dialog and the spinner close before the video plays,
                                // and the toast tells the user the video must be finished.
                                WaitDialog.dismiss();
                                dialog.dismiss();
                                ToastUtil.showShortToast("观看完视频即可解锁");
                                RewardVideoAdUtil.getInstance().showAd(requireActivity());
                            }
                        });
                    }

                    @Override
                    public void onVip() {
                        // Declining the ad closes the offer and goes to the VIP screen.
                        dialog.dismiss();
                        toClass(VipActivity.class);
                    }
                });
                // The dialog is attached to the hosting activity's fragment manager with an empty
                // tag.
                dialog.show(requireActivity().getSupportFragmentManager(), "");
            } else {//普通人设
                // Reached for VIP users, free characters, a recent unlock, or when
                // isAliyunDeviceOpen is false.
                intent = new Intent(requireActivity(), ChatActivity.class)
                        .putExtra("DATA", new Gson().toJson(data));
                requireActivity().startActivity(intent);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows badges for non-VIP users and hides them otherwise, so a VIP bought elsewhere takes
        // effect on return.
        setAllBadgesVisibility(!CApplication.getInstance().getIsVip());
        // Reset so that swipes before leaving do not count toward the next interstitial.
        scrollCount = 0;
    }

    @Override
    protected int setLayout() {
        // Must contain the ids bound in initView and initClick, including vp, rl_root and
        // iv_to_vip.
        return R.layout.fragment_new_list_chat;
    }
}
