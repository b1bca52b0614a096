/*
 * When the dialog is confirmed, updates the order through the given CashPayClickListener's
 * fragment, passing 10 and the cash-payment-completed status.
 */
package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseDialogFragment

internal class XingchengDoneDismissListener(
        val listener: CashPayClickListener
) : BaseDialogFragment.OnDismissListener{
    override fun onConfirmClick() {
        listener.orderFragment.requestUpdateOrderStatus(listener.info, 10, OrderDealFragment.STATUS_XIANJINZHIFU_WANCHENG)
    }
}
