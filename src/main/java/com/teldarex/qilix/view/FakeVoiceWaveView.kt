/*
 * Draws a row of 17 rounded white bars centred vertically, tallest and most opaque in the middle,
 * and animates them while started. resetLevels fills levels and targets with a lightly jittered
 * shape that peaks in the middle. start runs an endless ValueAnimator, and each update frame calls
 * updateLevels and then invalidate, so onDraw reads the shared levels array. stop, and detaching
 * from the window, cancel the animator and restore the resting shape.
 */
package com.teldarex.qilix.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.abs

/**
 * 语音气泡的动画View
 */
class FakeVoiceWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** 柱子总数 */
    private val barCount = 17

    /** 基础最大高度占比（控件高度的比例），默认约 0.65f */
    private var maxHeightRatio: Float = 0.65f

    /** 静止状态下的最小木目标高度比例，默认 0.25f */
    private var baseMinLevel: Float = 0.25f

    /** 静止状态下的最大基准比例，默认 0.6f */
    private var baseMaxLevel: Float = 0.6f

    /** 播放时的木目标最小比例，默认 0.25f */
    private var playMinLevel: Float = 0.25f

    /** 播放时的目标最大比例，默认 0.8f */
    private var playMaxLevel: Float = 0.8f

    /** 柱子之间的间距倍数（相对于一个柱子宽度） */
    private var barGapRatio: Float = 2.0f

    /** 透明度渐变范围（中间最实，两边最虚） */
    private var alphaMin: Float = 0.5f   // 两边柱子最小透明度
    private var alphaMax: Float = 1f     // 中间柱子最大透明度

    /** 动画一个周期的时长（毫秒） */
    private var animDuration: Long = 700L

    /** 每根柱子当前的高度比例（0~1） */
    private val levels = FloatArray(barCount)

    /** 每根柱子正在向哪个目标高度比例靠近 */
    private val targets = FloatArray(barCount)

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }

    /**
     * Non-null only while an animation is running, so start and stop use it as the running flag.
     */
    private var animator: ValueAnimator? = null

    init {
        // 初始化：静止状态
        resetLevels()
    }

    fun start() {
        // Returning early keeps repeated start calls from stacking several animators that all
        // write to the same arrays.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            // The animated value is never read: each frame steps the bars once, so their motion
            // depends on how many frames arrive, not on animDuration.
            addUpdateListener {
                updateLevels()
                invalidate()
            }
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        // Clearing the reference lets a later start build a fresh animator.
        animator = null
        // 停止后恢复到静止状态
        resetLevels()
        invalidate()
    }

    /** 初始化 / 停止后的静止形态：两头矮、中间高 */
    private fun resetLevels() {
        val center = (barCount - 1) / 2f
        for (i in 0 until barCount) {
            // With 17 bars the centre is 8, so bars 0 and 16 give 1, bar 4 gives 0.5 and bar 8
            // gives 0.
            val distanceRatio = abs(i - center) / center          // 0~1
            val base =
                baseMinLevel + (1f - distanceRatio) * (baseMaxLevel - baseMinLevel)
            // Jitter spans ±0.075, and the clamp then keeps bar 0 (base 0.25) from dropping below
            // 0.25 and bar 8 (base 0.6) from going above 0.6.
            val jitter = (Math.random().toFloat() - 0.5f) * 0.15f      // 小抖动
            val level = (base + jitter).coerceIn(baseMinLevel, baseMaxLevel)
            levels[i] = level
            targets[i] = level
        }
    }

    /** 动画每一帧：在播放时时让每根柱子随机跳动 */
    private fun updateLevels() {
        // 1. 更新目标（随机跳动）
        for (i in levels.indices) {
            // A new random target is drawn only once a bar is within 0.05 of its old one; moving
            // from 0.25 to 0.8, the gap shrinks as 0.55·0.7ⁿ and drops under 0.05 after 7 frames.
            if (abs(levels[i] - targets[i]) < 0.05f) {
                targets[i] = playMinLevel + Math.random().toFloat() * (playMaxLevel - playMinLevel)
            }
        }

        // 2. 向目标值靠近，形成平滑跳动
        for (i in levels.indices) {
            // Each frame closes 30% of the remaining gap, so bars ease toward their targets
            // instead of jumping.
            levels[i] = levels[i] * 0.7f + targets[i] * 0.3f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val centerY = h / 2f

        // 根据控件宽度，算出每根柱子和间距
        val barWidth = width / (barCount * barGapRatio)
        val radius = barWidth / 2f
        val maxBarHeight = h * maxHeightRatio

        val centerIndex = (barCount - 1) / 2f

        for (i in 0 until barCount) {
            // Heights scale against 65% of the view height, so even a level of 1 leaves a margin
            // above and below.
            val levelHeight = levels[i] * maxBarHeight
            // Each slot is barWidth·barGapRatio wide with the bar at its left edge; at width 340,
            // barWidth is 10 and bar i spans i·20 to i·20+10, so the last bar ends at 330.
            val left = i * barWidth * barGapRatio
            val right = left + barWidth
            val top = centerY - levelHeight / 2f
            val bottom = centerY + levelHeight / 2f

            // 计算当前柱子与中心的距离（0 在中间，1 在两端）
            val distanceFromCenter = abs(i - centerIndex) / centerIndex
            // 中间最不透明，两边渐渐降低
            val alphaFactor = alphaMax - distanceFromCenter * (alphaMax - alphaMin)
            // Alpha runs from 255 at bar 8 down to 127 at both ends (255·0.5, truncated).
            paint.alpha = (255 * alphaFactor).toInt()

            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                radius,
                radius,
                paint
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping here ends the endless animator once the view leaves the window.
        stop()
    }
}
