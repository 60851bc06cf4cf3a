/*
 * Drives one chat screen. It reads the character from the launch JSON and shows its saved messages
 * through ChatAdapter. Holding the record button starts an utterance in VoiceService and streams
 * microphone audio into it through the activity's recorder. Releasing stops the recorder and
 * finishes the utterance. The recognised text comes back as a broadcast, and this model's receiver
 * stores it, shows it and posts it to the backend; the reply is stored and shown as the
 * character's line. Service binding, receiver registration and the scroll observer each have a
 * flag so that repeat calls do nothing, and onCleared releases them.
 */
package com.teldarex.qilix.vm

import android.app.Application
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.calbevik.common.CApplication
import com.calbevik.common.activity.VipActivity
import com.calbevik.common.model.PublicData
import com.calbevik.common.net.ConvertUtil
import com.calbevik.common.net.GenericsCallback
import com.calbevik.common.net.HttpBuiler
import com.calbevik.common.net.JsonGenericsSerializator
import com.calbevik.common.util.ToastUtil
import com.google.gson.Gson
import com.teldarex.qilix.R
import com.teldarex.qilix.activity.ChatActivity
import com.teldarex.qilix.adapter.ChatAdapter
import com.teldarex.qilix.jy.base.BaseViewModel
import com.teldarex.qilix.model.ChatListData
import com.teldarex.qilix.service.VoiceService
import com.teldarex.qilix.util.ChatStore
import com.teldarex.qilix.view.FakeVoiceWaveView
import okhttp3.Call

/** Reply of /yg-api/chat/send: data is the character's answer. */
class ChatReplyModel : PublicData<String>()

/**
 * The chat screen's model: the character, its chat list, the voice dialog and the voice service
 * (speech recognition), sending to the backend, and the web ad. setChatActivity must come first.
 */
class ChatVM(val mContext: Application) : BaseViewModel(mContext) {
    /**
     * Any use before setChatActivity throws UninitializedPropertyAccessException, so onCleared
     * checks isInitialized first.
     */
    private lateinit var chatActivity: ChatActivity
    var chatListData: ChatListData? = null
    val mAdapter = ChatAdapter()

    /** The last recognised text. */
    val inputStr = MutableLiveData<String>()

    /** The voice dialog's view. */
    var mView: View? = null
    private var voiceDialog: Dialog? = null
    private var webView: WebView? = null
    /**
     * Null until onServiceConnected; until then the record handlers return without doing anything.
     */
    private var voice: VoiceService? = null
    /**
     * bound and registered record whether onCleared has a binding and a receiver to release.
     */
    private var bound = false
    private var registered = false
    /**
     * Set once the scroll observer is registered, so initAdapter adds at most one observer.
     */
    private var scrolling = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The safe cast gives null for any binder that is not a VoiceBinder.
            voice = (binder as? VoiceService.VoiceBinder)?.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            voice = null
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val text = intent.getStringExtra(VoiceService.EXTRA_TEXT).orEmpty()
            // A receiver registered without a handler runs on the main thread, so value can be set
            // directly. Blank text is still published here, but send drops it.
            inputStr.value = text
            send(text)
        }
    }

    override fun onClickBack() {
        chatActivity.finish()
    }

    fun setChatActivity(activity: ChatActivity) {
        chatActivity = activity
        // A new activity must not reuse a dialog built on the previous one; clearing both makes
        // voiceMessageDialogShow build a fresh one.
        voiceDialog = null
        mView = null
    }

    /** Reads the character from the "DATA" JSON; returns its intro. */
    fun initUi(json: String): String {
        // Gson fills the fields by name. A JSON null leaves chatListData null, which empties the
        // title view and returns an empty intro.
        chatListData = Gson().fromJson(json, ChatListData::class.java)
        chatActivity.findViewById<TextView>(R.id.tv_title)?.text = chatListData?.title
        return chatListData?.intro ?: ""
    }

    /** Keeps the newest line in view. */
    fun initAdapter() {
        if (scrolling) return
        scrolling = true
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Fires on each addData insertion, whether the user's line or a reply; the full
                // reload in setList does not trigger it.
                chatActivity.mBinding.rvList.scrollToPosition(mAdapter.itemCount - 1)
            }
        })
    }

    fun loadHistory() {
        // Without a character there is no key to load, so the list stays as it is.
        val title = chatListData?.title ?: return
        mAdapter.setList(ChatStore.load(mContext, title))
    }

    fun voiceMessageDialogShow() {
        // The dialog and its view are built once per activity and reused on later shows.
        val dialog = voiceDialog ?: Dialog(chatActivity).also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val view = LayoutInflater.from(chatActivity).inflate(R.layout.dialog_voice_message, null)
            it.setContentView(view)
            it.window?.setBackgroundDrawableResource(android.R.color.transparent)
            mView = view
            voiceDialog = it
        }
        // Resets the wave background each time the dialog opens.
        mView?.findViewById<LinearLayout>(R.id.ll_voice_wave_bg)?.setBackgroundResource(R.drawable.wave_normal_bg)
        dialog.show()
        mView?.findViewById<FakeVoiceWaveView>(R.id.waveView)?.start()
    }

    fun voiceMessageDialogDismiss() {
        mView?.findViewById<FakeVoiceWaveView>(R.id.waveView)?.stop()
        voiceDialog?.dismiss()
    }

    /** Starts an utterance and records into it. */
    fun recordBtnTouchDown() {
        val engine = voice?.start() ?: return
        // If the recorder is missing or cannot start, the utterance that was just started is
        // cancelled instead of being left open.
        if (chatActivity.mStreamRecorder?.start(engine) != true) voice?.cancel()
    }

    /** Ends the utterance: its text comes back through the receiver and is sent. */
    fun recordBtnTouchUp() {
        // When hasRecordAudioPermission reports false, startSettingPermission runs and neither
        // stop() nor finish() is sent.
        if (!chatActivity.hasRecordAudioPermission(chatActivity)) {
            chatActivity.startSettingPermission()
            return
        }
        // Order matters: stop() returns only after the recorder thread has fed its last buffer, so
        // finish() comes after all of the audio.
        chatActivity.mStreamRecorder?.stop()
        voice?.finish()
    }

    /** Drops the utterance: nothing is sent. */
    fun recordBtnTouchCancel() {
        chatActivity.mStreamRecorder?.stop()
        voice?.cancel()
    }

    fun bindService() {
        if (!bound) {
            // The Application context ties the binding to this view model rather than to an
            // activity. A failed bind leaves bound false, so a later call tries again.
            bound = mContext.bindService(Intent(mContext, VoiceService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }

    fun doRegisterReceiver() {
        if (registered) return
        val filter = IntentFilter(VoiceService.ACTION_RESULT)
        // RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to broadcasts from this
        // app.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(receiver, filter)
        }
        registered = true
    }

    /** Shows the web ad page to a non-VIP user when its slot is on, else hides the view. */
    fun initWebAd(webView: WebView) {
        this.webView = webView
        val app = CApplication.getInstance()
        val url = app.getAdUrl("网页广告")
        // An empty or missing URL also hides the view, even for a non-VIP user whose slot is on.
        if (!app.isVip && app.isShowAd("网页广告") && !url.isNullOrEmpty()) {
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(url)
            webView.visibility = View.VISIBLE
            // A tap on the ad opens the VIP page through the activity's launcher; its OK comes back to refreshUI.
            webView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    chatActivity.launcher.launch(Intent(chatActivity, VipActivity::class.java).putExtra("isFromVideo", true))
                }
                // Returning false lets the WebView still handle the touch itself.
                false
            }
        } else {
            webView.visibility = View.GONE
        }
    }

    /** Applies the web ad again (the VIP page launched from it returned OK). */
    fun refreshUI() {
        // Runs the same checks again, so a change in VIP state or in the slot switch is shown.
        webView?.let { initWebAd(it) }
    }

    private fun send(text: String) {
        // Nothing is saved or sent without a character or with blank text.
        val title = chatListData?.title ?: return
        if (text.isBlank()) return
        // The user's line is stored and shown before the request, so it stays even when sending
        // fails.
        mAdapter.addData(ChatStore.save(mContext, title, text, true))
        // HttpBuiler.resolve may send this host to the address in the qilix.backend property
        // instead.
        HttpBuiler.postStringBuilder("http://api.example/yg-api/chat/send")
            .content(Gson().toJson(mapOf("title" to title, "content" to text)))
            .build()
            .execute(object : GenericsCallback<ChatReplyModel>(JsonGenericsSerializator()) {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    ToastUtil.showShortToast("发送失败，请稍后再试")
                }

                override fun onResponse(response: ChatReplyModel?, id: Int) {
                    // When convert gives null, the reply is dropped: nothing is stored or shown.
                    val reply = ConvertUtil<String>(mContext).convert(response) ?: return
                    // HttpBuiler posts onResponse to the main thread, so the adapter can be
                    // changed here.
                    mAdapter.addData(ChatStore.save(mContext, title, reply, false))
                }
            })
    }

    override fun onCleared() {
        // Each release is guarded by its flag, because unregistering or unbinding something that
        // was never registered throws IllegalArgumentException.
        if (registered) mContext.unregisterReceiver(receiver)
        if (bound) mContext.unbindService(connection)
        // Stops any recording that is still running when the model is cleared.
        if (::chatActivity.isInitialized) chatActivity.mStreamRecorder?.stop()
        super.onCleared()
    }
}
