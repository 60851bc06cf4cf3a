/*
 * Robolectric tests of ChatActivity. open binds a real VoiceService, passes the character as a
 * JSON ChatListData extra, and runs the main looper. Helpers measure the chat list to read row
 * texts, dispatch touches to the press-to-speak view, and sample the wave view's bar heights to
 * tell whether it animates. Results are checked through ChatStore's saved messages, the server's
 * request log, started intents and view state. The @Before step resets a static factory so each
 * test's view models use that test's Application.
 */
package com.teldarex.qilix

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.calbevik.common.CApplication
import com.calbevik.common.util.SPUtils
import com.google.gson.Gson
import com.teldarex.qilix.activity.ChatActivity
import com.teldarex.qilix.model.ChatListData
import com.teldarex.qilix.service.VoiceService
import com.teldarex.qilix.util.ChatStore
import com.teldarex.qilix.view.FakeVoiceWaveView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * A getter rather than a stored value, so each access returns the current test's Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshViewModelFactory() {
        // activity 1.3.1 has no CreationExtras: AndroidViewModelFactory keeps the first test's Application statically.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    private fun open(title: String): ChatActivity {
        // Robolectric does not do the host's part of bindService: hand it the real VoiceService's binder.
        val service = Robolectric.buildService(VoiceService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VoiceService::class.java), service.onBind(null))
        // The third ChatListData argument is 0. ChatActivity reads the JSON back from the DATA
        // extra.
        val data = Gson().toJson(ChatListData(title, "intro $title", 0))
        val intent = Intent(app, ChatActivity::class.java).putExtra(ChatActivity.DATA, data)
        // idle(0) runs main-looper tasks that are already due, so work posted during setup
        // finishes before the test continues.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get().also { idle(0) }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun rows(a: ChatActivity): List<String> {
        val rv = a.mBinding.rvList
        // A 2000x2000 exact layout makes the RecyclerView create its row views. Only rows that fit
        // are counted.
        val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 2000, 2000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_content).text.toString() }
    }

    private fun touch(a: ChatActivity, action: Int, y: Float) {
        // Every event uses x 10, so only y varies between calls. 900 is the resting finger
        // position and 500 counts as sliding up.
        a.findViewById<View>(R.id.tv_press_to_speak).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
    }

    /** Bar heights the wave draws now. */
    private fun frame(v: View): List<Float> {
        // An unlaid view gets a 170x60 size, so draw produces bars instead of a zero-sized pass.
        if (v.height == 0) v.layout(0, 0, 170, 60)
        val out = mutableListOf<Float>()
        // The canvas subclass records each rounded rectangle's height and ignores all other
        // drawing.
        v.draw(object : Canvas() {
            override fun drawRoundRect(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, p: Paint) {
                out += b - t
            }
        })
        return out
    }

    /**
     * Compares two samples taken 200 ms of looper time apart, so different bar heights mean the
     * wave is moving.
     */
    private fun animates(v: View): Boolean = frame(v).let { idle(200); it != frame(v) }

    @Test
    fun introFirstThenHistory() {
        ChatStore.save(app, "T", "在吗", true)
        ChatStore.save(app, "T", "我在", false)
        // The intro row is built from the intro text passed in open, followed by the saved history
        // in save order.
        assertEquals(listOf("简介\n\nintro T", "在吗", "我在"), rows(open("T")))
    }

    @Test
    fun namedCharacterGetsInterstitialEvery30s() {
        val server = TestBackend.server()
        fun shown() = server.requests("/yg-api/appMarket/userIncomeReport").size +
            server.requests("/yg-api/feedFlow/userIncomeReport").size
        val before = shown()
        // Two named-character chats each idle 31 s, yet exactly one more income report is
        // expected. The 300 ms sleep gives a second report time to appear before the count is
        // checked.
        open("温柔男友")
        idle(31_000)
        open("元气女友")
        idle(31_000)
        TestBackend.await { shown() > before }
        Thread.sleep(300)
        assertEquals(before + 1, shown())
    }

    @Test
    fun holdAndReleaseSendsHeardTextAndSavesReply() {
        val server = TestBackend.server()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = open("S")
        // Presets the text the speech engine will return for the next recording.
        SpeechEngineGenerator.hear("你好呀")
        touch(a, MotionEvent.ACTION_DOWN, 900f)
        touch(a, MotionEvent.ACTION_UP, 900f)
        TestBackend.await { ChatStore.load(app, "S").size == 2 }
        val saved = ChatStore.load(app, "S")
        assertEquals(listOf("你好呀", true), listOf(saved[0].content, saved[0].mine))
        assertFalse(saved[1].mine)
        // The send request must carry both the heard text and the chat's title.
        assertTrue(server.requests("/yg-api/chat/send").any { it.contains("你好呀") && it.contains("\"S\"") })
        // drop(1) skips the intro row.
        assertEquals(listOf("你好呀", saved[1].content), rows(a).drop(1))
    }

    @Test
    fun slideUpCancels() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = open("C")
        SpeechEngineGenerator.hear("不要发")
        touch(a, MotionEvent.ACTION_DOWN, 900f)
        val view = a.getMViewModel().mView!!
        val wave = view.findViewById<View>(R.id.waveView)
        assertTrue(animates(wave))
        // Moving 400 px above the press point cancels. The background stays wave_running_bg, the
        // wave stops, and releasing saves nothing.
        touch(a, MotionEvent.ACTION_MOVE, 500f)
        assertEquals(R.drawable.wave_running_bg, shadowOf(view.findViewById<View>(R.id.ll_voice_wave_bg).background).createdFromResId)
        assertFalse(animates(wave))
        touch(a, MotionEvent.ACTION_UP, 500f)
        idle(100)
        assertTrue(ChatStore.load(app, "C").isEmpty())
    }

    @Test
    fun withoutPermissionNothingRecordedSettingsOffered() {
        val a = open("N")
        SpeechEngineGenerator.hear("听不到")
        touch(a, MotionEvent.ACTION_DOWN, 900f)
        touch(a, MotionEvent.ACTION_UP, 900f)
        idle(100)
        // Without RECORD_AUDIO the app opens its settings details page and records nothing.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(ChatStore.load(app, "N").isEmpty())
    }

    @Test
    fun webAdForNonVipHiddenForVip() {
        val a = open("W")
        val web = a.mBinding.imgStartWebView
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(CApplication.getInstance().getAdUrl("网页广告"), shadowOf(web).lastLoadedUrl)
        // A lone ACTION_UP on the web ad opens the VIP page for a result with isFromVideo set.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val vip = shadowOf(a).nextStartedActivityForResult.intent
        assertTrue(vip.getBooleanExtra("isFromVideo", false))
        SPUtils.setParam("isVip", true)
        // Once isVip is true, a RESULT_OK result hides the web ad.
        shadowOf(a).receiveResult(vip, Activity.RESULT_OK, Intent())
        assertEquals(View.GONE, web.visibility)
    }

    @Test
    fun waveAnimatesAfterStartAndRestsAfterStop() {
        val wave = FakeVoiceWaveView(app)
        wave.start()
        assertTrue(animates(wave))
        wave.stop()
        assertFalse(animates(wave))
    }
}
