package vellanor.hzy.app.main

import android.view.View
import vellanor.hzy.app.R
import hzy.app.networklibrary.util.FormatTimeUtil
import hzy.app.networklibrary.util.TimerUtil
import hzy.app.networklibrary.view.TextViewApp

/**
 * 计时器
 */
class TimerTickListener(private val view: View, private val fragment: OrderDealFragment) : TimerUtil.TimerListener {

    /**
     * Called once per timer period. timeDuration grows on every tick whatever the status, but only
     * statuses 2 and 3 refresh the waiting label.
     */
    override fun periodTime() {
        fragment.timeDuration += 1

        when (fragment.status) {
            OrderDealFragment.STATUS_DENGDAIKEHU, OrderDealFragment.STATUS_XINGCHENGJINXINGZHONG ->  {
                val app = view.findViewById<TextViewApp>(R.id.action_tip_text_left)
                app.text = "已等待" + FormatTimeUtil.formatTimeMinuteAndSecond(
                        fragment.timeDuration
                )
            }
        }
    }

}
