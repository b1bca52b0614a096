/*
 * Handles a tap on the "arrived at destination" button: a rapid repeat tap is ignored, otherwise a
 * dialog asks the driver to confirm that the designated-driving trip is finished. Confirmation is
 * passed to XingchengArriveDismissListener, which reads this listener's fragment and order.
 */
package vellanor.hzy.app.main

import android.view.View
import vellanor.hzy.app.common.AppTipDialogFragment
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

internal class XingchengArriveClickListener(val orderFragment: OrderDealFragment,
                                            val isPlayVoice: Boolean,
                                            val info: OrderInfoBean) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (AppUtil.isFastClick()) {
            return
        }
        val tipDialogFragment = AppTipDialogFragment.newInstance("确定已到达目的地，代驾完成？")
        tipDialogFragment.mOnDismissListener = XingchengArriveDismissListener(this)
        // Shown through the order fragment's child fragment manager, keyed by the dialog's class
        // name.
        tipDialogFragment.show(orderFragment.childFragmentManager,
                               AppTipDialogFragment::class.java.name)
    }
}
