/*
 * Runs a chat screen that connects a ChatVM to its views, voice input and ads. setView binds the
 * view model and looks up the bottom-bar views. setData prepares the speech engine, registers a
 * result launcher, and has the view model set up ads, a receiver, a service, UI text and history.
 * It then builds the message list and, for a fixed set of chat titles, starts a repeating
 * interstitial-ad loop. setClick turns touches on the hold-to-speak label into record start,
 * cancel or send calls on the view model; tvHoldToSpeak must be assigned in setView before
 * setClick attaches its listener.
 */
package com.teldarex.qilix.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.calbevik.common.CApplication
import com.calbevik.common.ad.myinterface.IntersititialAdListener
import com.calbevik.common.ad.util.InterstitialAdUtil
import com.calbevik.common.util.ToastUtil
import com.teldarex.qilix.R
import com.teldarex.qilix.databinding.ActivityChatBinding
import com.teldarex.qilix.jy.base.BaseMvvMActivity
import com.teldarex.qilix.util.SpeechStreamRecorder
import com.teldarex.qilix.view.FakeVoiceWaveView
import com.teldarex.qilix.vm.ChatVM
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class ChatActivity : BaseMvvMActivity<ActivityChatBinding, ChatVM>() {
    companion object {
        const val DATA = "DATA"
    }

    /**
     * The view model is scoped to this activity. The JvmName rename keeps the property getter from
     * clashing on the JVM with the overridden getMViewModel().
     */
    @get:JvmName("chatVM") private val mViewModel: ChatVM by viewModels()

    /**
     * Holds the text returned by initUi. initRv reads it, so setData must assign it before calling
     * initRv.
     */
    lateinit var jianjie: String

    override fun getMViewModel(): ChatVM {
        return mViewModel
    }

    override fun setLayout(): Int {
        return R.layout.activity_chat
    }

    lateinit var llBottomDialog: LinearLayout
    lateinit var llReset: LinearLayout

    lateinit var llInspiration: LinearLayout

    lateinit var ivResetIcon: ImageView

    lateinit var ivReplyIcon: ImageView

    lateinit var ivMicKeyboard: ImageView

    lateinit var tvHoldToSpeak: TextView


    /**
     * When a launched activity returns RESULT_OK, the view model refreshes its UI; every other
     * result code is ignored.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>

    protected override fun setView() {
        mBinding.vm = getMViewModel()
        getMViewModel().setChatActivity(this)


        llBottomDialog = findViewById(R.id.ll_bottom_dialog)
        llReset = findViewById(R.id.ll_reset)
        llInspiration = findViewById(R.id.ll_inspiration)

        ivResetIcon = findViewById(R.id.iv_show_reset)
        ivReplyIcon = findViewById(R.id.iv_show_inspiration)
        ivMicKeyboard = findViewById(R.id.iv_mic_keyboard)

        tvHoldToSpeak = findViewById(R.id.tv_press_to_speak)

    }


    /**
     * Created in setData only when null, so repeated setData calls keep the same recorder
     * instance.
     */
    public var mStreamRecorder: SpeechStreamRecorder? = null
    protected override fun setData() {

        // 初始化Speech Engine的运行环境，请在使用前调用。
        SpeechEngineGenerator.PrepareEnvironment(applicationContext, application)

        if (mStreamRecorder == null) {
            mStreamRecorder = SpeechStreamRecorder()
        }
        launcher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == RESULT_OK) {
                    getMViewModel().refreshUI()
                }
            }

        // 初始化 WebView 广告
        getMViewModel().initWebAd(mBinding.imgStartWebView)

        // ✅ 使用封装好的方法注册广播
        getMViewModel().doRegisterReceiver()

        // ✅ 启动语音服务
        getMViewModel().bindService()


        //✅ 初始化 UI 数据
        val id = intent.getStringExtra(DATA) ?: ""
        jianjie = getMViewModel().initUi(id)


        // ✅ 初始化 RecyclerView
        initRv()

        // ✅ 加载历史对话
        getMViewModel().loadHistory()

        // 以下角色需定时展示插屏广告
        val target = setOf("控制欲男友", "元气女友", "忠诚男友", "学霸女友")
        // When chatListData is null or its title is not in the set, no ad loop starts.
        if (target.contains(getMViewModel().chatListData?.title)) {
            startThirtySecondsTask()
        }

    }

    /**
     * 启动一个每 30 秒展示一次插屏广告的协程任务
     * 首次执行延迟 30 秒
     */
    private fun startThirtySecondsTask() {
        // lifecycleScope cancels this coroutine when the activity is destroyed, ending the loop at
        // either the delay or the ad suspension.
        lifecycleScope.launch {
            // 可根据需要在循环中检查 isActive 或在 activity 销毁时取消此协程
            while (isActive) {
                delay(30_000L) // 延迟，再执行

                // 挂起回调为 suspend，等待广告回调完成
                suspendCancellableCoroutine<Unit> { cont ->
                    InterstitialAdUtil.getInstance().loadAd(
                        mContext as Activity,
                        "插屏",
                        object : IntersititialAdListener {
                            override fun adLoaded() {
                                // 广告加载成功，显示全屏
                                InterstitialAdUtil.getInstance().showInterstitialFullAd()
                            }

                            override fun adLoadFail() {
                                if (cont.isActive) cont.resume(Unit)
                            }

                            override fun adClose() {
                                if (cont.isActive) cont.resume(Unit)
                            }
                        })
                }

                // 下一轮继续循环 -> 再次延迟 30s
            }
        }
    }


    private fun initRv() {
        val layoutManager = LinearLayoutManager(mContext)
        // Stacking from the end anchors the list to the bottom, so the latest messages stay in
        // view.
        layoutManager.setStackFromEnd(true)
        mBinding.rvList.setLayoutManager(layoutManager)
        mBinding.rvList.setAdapter(getMViewModel().mAdapter)
        // Seeds the adapter with a fixed header plus jianjie, then lets the view model finish the
        // adapter setup.
        getMViewModel().mAdapter.setSecondDefaultData("简介\n\n" + jianjie)
        getMViewModel().initAdapter()


    }


    // 记录按下时的Y坐标
    private var downY = 0f

    // 取消状态（上滑超过阈值）
    private var isCancel = false

    // 常量：取消阈值（px）
    private val cancelOffset = 300


    protected override fun setClick() {

        // The listener returns true for every action, so it keeps receiving the MOVE and UP events
        // of the whole press.
        tvHoldToSpeak.setOnTouchListener { v, event ->
            when (event.getActionMasked()) {
                MotionEvent.ACTION_DOWN -> {

                    // 记录按下时的Y坐标
                    isCancel = false
                    // rawY is a screen coordinate, so the swipe offset is not distorted if the
                    // label itself moves.
                    downY = event.rawY

                    try {
                        getMViewModel().voiceMessageDialogShow()
                    } catch (e: Exception) {
                        Log.d("sjy", "setClick: e")
                    }
                    // The voice dialog is shown even without RECORD_AUDIO permission, but
                    // recording starts only when permission is granted.
                    if (hasRecordAudioPermission(this@ChatActivity)) {
                        getMViewModel().recordBtnTouchDown()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    // 实时获取当前Y坐标（event.getRawY()是屏幕绝对坐标）
                    val currentY: Float = event.rawY

                    // 计算偏移量（向上滑动currentY变小，offsetY = 按下Y - 当前Y > 0）
                    val offsetY = downY - currentY
                    Log.d("sjyauto", "offsetY: $offsetY   downY: $downY   event.rawY: ${event.rawY}")

                    // 判断是否符合取消条件：offsetY > 阈值
                    val shouldCancel = offsetY > cancelOffset

                    // 仅在首次进入取消状态时更新UI（避免重复刷新导致抖动）
                    if (shouldCancel && !isCancel) {
                        // Setting the flag here makes the background swap and wave stop happen
                        // only once per press.
                        isCancel = true
                        // 显示取消状态（红色背景）
                        getMViewModel().mView?.findViewById<LinearLayout>(R.id.ll_voice_wave_bg)
                            ?.setBackgroundResource(R.drawable.wave_running_bg)
                        getMViewModel().mView?.findViewById<FakeVoiceWaveView>(R.id.waveView)?.stop()

                    }
                }

                // isCancel chooses the outcome. A cancel clears inputStr and dismisses the dialog;
                // a send dismisses the dialog first and then calls recordBtnTouchUp.
                MotionEvent.ACTION_UP -> {
                    if (isCancel) {
                        Log.d("sjyauto", "取消发送")
                        getMViewModel().recordBtnTouchCancel()

                        getMViewModel().inputStr.value = ""
                        getMViewModel().voiceMessageDialogDismiss()


                    } else {
                        Log.d("sjyauto", "正常发送")

                        getMViewModel().voiceMessageDialogDismiss()
                        getMViewModel().recordBtnTouchUp()
                    }

                    // 无论哪种情况，都重置状态（隐藏弹窗等）
                }

                // This ends recording with recordBtnTouchUp, the same call as a normal release,
                // whatever the value of isCancel.
                MotionEvent.ACTION_CANCEL -> {
                    // 异常情况下关闭弹窗并结束录音
                    getMViewModel().voiceMessageDialogDismiss()
                    getMViewModel().recordBtnTouchUp()

                }
            }
            // 消费事件，避免传递给RecyclerView等其他组件
            true
        }
    }

    override fun onResume() {
        super.onResume()


    }

    /**
     * All three ad overrides look up CApplication with the same key, so they always describe one
     * placement.
     */
    override fun getPlacementId(): String {
        return CApplication.getInstance().getPlacementId("热启动开屏1")
    }

    override fun getScenarioId(): String {
        return CApplication.getInstance().getSceneId("热启动开屏1")
    }

    override fun isShowAd(): Boolean {
        return CApplication.getInstance().isShowAd("热启动开屏1")
    }


    /**
     * Returns true only when RECORD_AUDIO is currently granted; it does not request the
     * permission.
     */
    fun hasRecordAudioPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun startSettingPermission() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI points the settings screen at this app's own details page.
        val uri = Uri.parse("package:" + getPackageName())
        intent.setData(uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        // The toast is shown right after the settings activity is started, so it appears without
        // waiting for the user to come back.
        ToastUtil.showLongToast("打开录音权限后,方可使用相关功能")
    }

}
