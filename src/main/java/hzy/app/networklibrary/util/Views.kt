/*
 * Helpers that resize a view or set its LinearLayout margins in place, map a VIP level to its
 * label, and turn a millisecond time into text.
 */
package hzy.app.networklibrary.util

import android.view.View
import android.widget.LinearLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Sets a view's width and height in px (-1 match parent, -2 wrap content). */
fun viewSetLayoutParamsWh(view: View, width: Int, height: Int) {
    // With no layout params yet there is nothing to change, so the call does nothing.
    val params = view.layoutParams ?: return
    params.width = width
    params.height = height
    view.layoutParams = params
}

/** Sets the margins of a view inside a LinearLayout, in px. */
fun viewSetLayoutParamsMarginLinear(view: View, left: Int, top: Int, right: Int, bottom: Int) {
    // The safe cast gives null when the parent uses another kind of params, and the margins are
    // then left alone.
    val params = view.layoutParams as? LinearLayout.LayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    view.layoutParams = params
}

/** The VIP name of a level; level 0 has none. */
fun Int.getVipText(): String = when (this) {
    1 -> "青铜会员"
    2 -> "白银会员"
    3 -> "黄金会员"
    4 -> "钻石会员"
    else -> ""
}

/** A time in ms as text: today as "HH:mm", else "yyyy-MM-dd HH:mm"; isDate shows only the date. */
fun Long.toSumTime3(isDate: Boolean = false): String {
    val date = Date(this)
    val today = Calendar.getInstance()
    val then = Calendar.getInstance().apply { time = date }
    val pattern = when {
        isDate -> "yyyy-MM-dd"
        // Same year and same day of year means the same calendar day in the device's time zone, so
        // a time later today also shows as "HH:mm", while the same hour yesterday shows the full
        // form.
        today.get(Calendar.YEAR) == then.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) -> "HH:mm"
        else -> "yyyy-MM-dd HH:mm"
    }
    return SimpleDateFormat(pattern, Locale.CHINA).format(date)
}
