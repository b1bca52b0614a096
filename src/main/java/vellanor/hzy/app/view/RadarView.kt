/*
 * Draws a repeating ripple. One animator sweeps a shared progress value from 0 to 1 every three
 * seconds, and each update asks for a redraw that turns that value into three staggered circles.
 * startRippleAnimation and stopRippleAnimation own the animator, and whether it exists is the
 * running flag that both isRippleAnimationRunning and onDraw read.
 */
package vellanor.hzy.app.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import vellanor.hzy.app.R

/**
 * Listening effect: three circles grow from the centre and fade out, over and over.
 */
class RadarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var animator: ValueAnimator? = null
    private var progress = 0f

    val isRippleAnimationRunning: Boolean
        get() = animator != null

    fun startRippleAnimation() {
        // A second start keeps the first animator; replacing it would leave the old one running
        // where stop cannot reach it.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopRippleAnimation() {
        animator?.cancel()
        animator = null
        progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Once stopped, nothing is drawn, so the invalidate in stopRippleAnimation leaves the view
        // blank.
        if (animator == null) return
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = Math.min(cx, cy)
        paint.color = ContextCompat.getColor(context, R.color.main_color)
        // Three rings a third of a cycle apart; each fades as it grows.
        for (i in 0 until 3) {
            // At progress 0.8, ring 0 is at 0.8 with alpha 32, ring 1 wraps to 0.1333 with alpha
            // 138, and ring 2 wraps to 0.4667 with alpha 85.
            val fraction = (progress + i / 3f) % 1f
            paint.alpha = ((1 - fraction) * 160).toInt()
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint)
        }
    }
}
