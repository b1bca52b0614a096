/*
 * Turns the dialog's confirm into an order update. It calls requestUpdateOrderStatus on the click
 * listener's fragment, passing that listener's order info.
 */
package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseDialogFragment

class CashPaidDismissListener(private val listener: CashPaidClickListener) :
    BaseDialogFragment.OnDismissListener {

    /**
     * Only confirm is handled, so the order update happens after confirmation.
     */
    override fun onConfirmClick() {
        listener.orderFragment.requestUpdateOrderStatus(listener.info, 10, OrderDealFragment.STATUS_XIANJINZHIFU_WANCHENG)
    }
}
