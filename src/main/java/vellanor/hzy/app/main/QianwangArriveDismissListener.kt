/*
 * When the dialog is confirmed, tells the click listener's order fragment to move the order to the
 * waiting-for-customer status, passing that status in both arguments.
 */
package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseDialogFragment

internal class QianwangArriveDismissListener(
        val listener: QianwangArriveClickListener
) : BaseDialogFragment.OnDismissListener{
    override fun onConfirmClick() {
        // 等待客户
        listener.orderFragment.requestUpdateOrderStatus(
            listener.info, OrderDealFragment.STATUS_DENGDAIKEHU, OrderDealFragment.STATUS_DENGDAIKEHU)
    }

}
