package vellanor.hzy.app.main

import android.view.View
import android.widget.ImageView
import vellanor.hzy.app.R
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

/**
 * 开始/结束等待
 */
class StartEndClickListener(private val layout: View,
                            private val fragment: OrderDealFragment,
                            private val isPlayVoice: Boolean,
                            private val info: OrderInfoBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (AppUtil.isFastClick()) return
        val view = layout.findViewById<ImageView>(R.id.start_end_tip_img)
        // selected means waiting is running: 0 stops it, 1 starts it
        val waitFlag = if (view.isSelected) 0 else 1
        // The current timeDuration goes with either flag, so the elapsed wait reaches the request
        // on both start and stop.
        fragment.requestOrderWait(info, waitFlag, fragment.timeDuration)
    }

}
