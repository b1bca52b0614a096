/*
 * Handles a tap on the cash-payment action by showing a confirmation tip dialog on the order
 * fragment's child fragment manager. It passes itself to an XingchengDoneDismissListener, so that
 * listener can reach the fragment, the voice flag and the order.
 */
package vellanor.hzy.app.main

import android.view.View
import vellanor.hzy.app.common.AppTipDialogFragment
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

class CashPayClickListener(
    val orderFragment: OrderDealFragment,
    val isPlayVoice: Boolean,
    val info: OrderInfoBean
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Taps that AppUtil reports as too quick are ignored, so a double tap does not stack a
        // second dialog.
        if (AppUtil.isFastClick()) {
            return
        }
        val dialog =
            AppTipDialogFragment.newInstance("确认对方已使用现金支付？")
        dialog.mOnDismissListener = XingchengDoneDismissListener(this)
        dialog.show(
            orderFragment.childFragmentManager,
            AppTipDialogFragment::class.java.name
        )
    }
}
