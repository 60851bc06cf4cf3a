/*
 * Decides what happens when a character in the chat list is opened. The teenager flag blocks it
 * with a toast; otherwise the user goes to VipActivity, is offered a rewarded-ad dialog, or goes
 * straight to ChatActivity with the item serialised to JSON under "DATA". The adapter's item click
 * feeds jump, and every navigation goes through chatListActivity, which must be assigned before
 * any click handler runs. A per-character timestamp in SPUtils is written after a reward and holds
 * back the ad offer for 30 minutes.
 */
package com.teldarex.qilix.vm

import android.app.Application
import android.content.Intent
import com.google.gson.Gson
import com.calbevik.common.CApplication
import com.calbevik.common.activity.VipActivity
import com.calbevik.common.ad.myinterface.RewardVideoExListener
import com.calbevik.common.ad.util.RewardVideoAdUtil
import com.calbevik.common.util.SPUtils
import com.calbevik.common.util.ToastUtil
import com.kongzue.dialogx.dialogs.WaitDialog
import com.teldarex.qilix.activity.ChatActivity
import com.teldarex.qilix.activity.ChatListActivity
import com.teldarex.qilix.activity.MainActivity
import com.teldarex.qilix.adapter.ChatListAdapter
import com.teldarex.qilix.dialog.ADForFreeDialog
import com.teldarex.qilix.jy.base.BaseViewModel
import com.teldarex.qilix.model.ChatListData

class ChatListVM(val mContext: Application) : BaseViewModel(mContext){
    override fun onClickBack() {}
    lateinit var chatListActivity: ChatListActivity

    /**
     * Built on first access; every item click calls jump with the dialog paths allowed.
     */
    val mAdapter: ChatListAdapter by lazy { ChatListAdapter().apply {
        setClickItem {
            jump(it)
        }
    } }

    fun jump(data : ChatListData,isShowDialog : Boolean = true){
        val characterName = data.title
        // The key is the character's title and defaults to 0L, so a character with no saved time
        // always counts as passed; saved at 10:00 and opened at 10:20, the gap is 20 minutes,
        // under the 1,800,000 ms limit, so the ad offer is skipped.
        val isHalfHourPassed = ((System.currentTimeMillis()-(SPUtils.getParam(
            characterName,
            0L) as Long)) >= 30*60*1000)
        val isTeenager = SPUtils.getParam("teenager", false) as Boolean
        if (isTeenager) {
            ToastUtil.showLongToast("未成年人禁止使用")
            return
        } else {
            // Checked before the reward branch: when isNature and the device flag are both set,
            // non-VIP users go to the VIP page and never see the ad offer.
            if (CApplication.getInstance().isNature && CApplication.getInstance().isAliyunDeviceOpen && isShowDialog){
                if (!CApplication.getInstance().isVip){
                    chatListActivity.startActivity(Intent(chatListActivity,VipActivity::class.java))
                }else{
                    chatListActivity.startActivity(Intent(chatListActivity,ChatActivity::class.java).apply {
                        putExtra("DATA", Gson().toJson(data))
                    })
                }
            }
            else if (!CApplication.getInstance().isVip && !CApplication.getInstance().isNature && CApplication.getInstance().isAliyunDeviceOpen && isShowDialog && isHalfHourPassed) {
                // Reached only for non-VIP, non-nature users with the device flag set, dialogs
                // allowed and the half-hour window over; every other case opens the chat directly.
                val dialog = ADForFreeDialog()
                dialog.setCallback(object : ADForFreeDialog.Callback {
                    override fun onAD() {
                        // The wait dialog stays up until the ad load either succeeds or reports
                        // failure.
                        WaitDialog.show("获取资源中，请稍后...")
                        RewardVideoAdUtil.getInstance()
                            .loadAd("激励视频", chatListActivity, object :
                                RewardVideoExListener {
                                override fun onRewardedVideoAdLoaded() {
                                    // The wait and offer dialogs are closed once the ad has loaded,
                                    // or its load has failed.
                                    WaitDialog.dismiss()
                                    dialog.dismiss()
                                    ToastUtil.showShortToast("观看完视频即可解锁")
                                    RewardVideoAdUtil.getInstance().showAd(chatListActivity)
                                }

                                override fun onRewardFailed(msg: String) {
                                    WaitDialog.dismiss()
                                    dialog.dismiss()
                                }

                                override fun onReward(isReward: Boolean) {
                                    // Saving the reward time under the character name starts the
                                    // 30-minute window in which later opens of this character skip
                                    // the offer.
                                    SPUtils.setParam(characterName,System.currentTimeMillis())
                                    chatListActivity.startActivity(Intent(chatListActivity,ChatActivity::class.java).apply {
                                        putExtra("DATA", Gson().toJson(data))
                                    })
                                }

                                override fun onClose() {
                                }

                            })
                    }

                    // Choosing VIP closes the offer and opens the purchase page without loading
                    // any ad.
                    override fun onVip() {
                        dialog.dismiss()
                        chatListActivity.startActivity(Intent(chatListActivity,VipActivity::class.java))
                    }
                })
                dialog.show(chatListActivity.supportFragmentManager, "")
            } else {
                // Also taken when isShowDialog is false, which lets callers bypass both the VIP
                // page and the ad offer.
                chatListActivity.startActivity(Intent(chatListActivity,ChatActivity::class.java).apply {
                    putExtra("DATA", Gson().toJson(data))
                })
            }
        }
    }

    fun onClickToVip(){
        chatListActivity.startActivity(Intent(chatListActivity,VipActivity::class.java))
    }

    fun onClickToMine(){
        // Switches MainActivity's bottom bar to tab index 2 through its static instance, so a
        // MainActivity must already exist.
        MainActivity.getInstance().navigationBar.selectTab(2, true)
    }
}
