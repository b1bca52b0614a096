/*
 * A custom view drawing five stars in a row, with mark setting how much of each is filled.
 * onMeasure asks for five square cells. onDraw sizes the cells from the real width and height,
 * draws each star in the base colour, then clips to its filled share and draws it again in the
 * fill colour. Touch also goes through setMark, so every path keeps mark within 0 to 5 and
 * redraws.
 */
package vellanor.hzy.app.star

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Five stars filled up to the mark (0 to 5, fractions fill part of a star). When touch is
 * allowed, touching a star sets the mark to it.
 */
class Star(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var mark = 0f
    private var allowTouch = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    fun setMark(mark: Float) {
        // Example: 7 becomes 5 and -1 becomes 0.
        this.mark = mark.coerceIn(0f, 5f)
        invalidate()
    }

    fun setAllowTouch(allowTouch: Boolean) {
        this.allowTouch = allowTouch
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a fixed size, each star is 16dp.
        val size = (16 * resources.displayMetrics.density).toInt()
        // resolveSize keeps an exact size from the layout and caps at an at-most limit. With
        // density 2 the view asks for 160 × 32 px.
        setMeasuredDimension(resolveSize(size * 5, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Cells fit both ways: a 300 × 40 view gives min(60, 40) = 40, so the stars are 40 px and
        // 100 px stay empty on the right.
        val size = Math.min(width / 5f, height.toFloat())
        for (i in 0 until 5) {
            val left = i * size
            starPath(left + size / 2, size / 2, size / 2)
            paint.color = Color.parseColor("#DDDDDD")
            canvas.drawPath(path, paint)
            // Example: mark 3.5 gives fills 1, 1, 1, 0.5, 0, and with size 40 star 3 is clipped to
            // x from 120 to 140.
            val fill = (mark - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left, 0f, left + size * fill, size)
                paint.color = Color.parseColor("#FFB400")
                canvas.drawPath(path, paint)
                canvas.restore()
            }
        }
    }

    /** A five-pointed star around (cx, cy): outer points on radius r, inner ones on 0.4 r. */
    private fun starPath(cx: Float, cy: Float, r: Float) {
        path.reset()
        for (k in 0 until 10) {
            val radius = if (k % 2 == 0) r else r * 0.4f
            // Steps of 36° start at −90°, so k = 0 is the top point and the points alternate
            // between outer and inner.
            val angle = Math.PI / 5 * k - Math.PI / 2
            val x = cx + (radius * Math.cos(angle)).toFloat()
            val y = cy + (radius * Math.sin(angle)).toFloat()
            if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With touch off, the default View handling applies.
        if (!allowTouch) return super.onTouchEvent(event)
        // Both down and move set the mark, so dragging moves it; up changes nothing.
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            val size = Math.min(width / 5f, height.toFloat())
            // Rounds up to whole stars. With size 40, x = 50 gives 1.25, which becomes 2. x ≤ 0
            // gives 0, and x past the fifth star is clamped to 5 by setMark.
            setMark(Math.ceil((event.x / size).toDouble()).toFloat())
        }
        // Returning true claims the gesture, so move events keep arriving after down.
        return true
    }
}
