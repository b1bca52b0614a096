/*
 * Sends a wait request when the trip button is tapped. A rapid repeat tap is ignored. The code
 * reads start_end_tip_img inside the given layout and sends 0 if that image is selected, otherwise
 * 1, together with the fragment's timeDuration.
 */
package vellanor.hzy.app.main

import android.view.View
import android.widget.ImageView
import vellanor.hzy.app.R
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

/**
 * 行程按钮的点击监听
 */
internal class XingchengStartEndClickListener(val layout: View,
                                              val orderFragment: OrderDealFragment,
                                              val isPlayVoice: Boolean,
                                              val info: OrderInfoBean) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (AppUtil.isFastClick())
            return
        val tip_img: ImageView = layout.findViewById(R.id.start_end_tip_img)
        // Only reads the image's selected state; this method never changes it, so a selected image
        // keeps sending 0.
        val isStart: Int = if (tip_img.isSelected)
            0
        else
            1
        orderFragment.requestOrderWait(info, isStart,
                                       orderFragment.timeDuration)
    }
}
