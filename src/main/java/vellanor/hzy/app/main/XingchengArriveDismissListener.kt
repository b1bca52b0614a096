/*
 * When the dialog is confirmed, first sends a wait request with flag 0 and the fragment's current
 * timeDuration, then asks for the trip-completed status.
 */
package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseDialogFragment

internal class XingchengArriveDismissListener(
        val listener: XingchengArriveClickListener
) : BaseDialogFragment.OnDismissListener{
    override fun onConfirmClick() {
        // 停止等待
        listener.orderFragment.requestOrderWait(listener.info, 0, listener.orderFragment.timeDuration)

        // Called after the wait request; this method does not wait for that request's result
        // before making this call.
        listener.orderFragment.requestUpdateOrderStatus(listener.info,
            OrderDealFragment.STATUS_XINGCHENGWANCHENG, OrderDealFragment.STATUS_XINGCHENGWANCHENG)
    }
}
