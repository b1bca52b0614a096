package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseDialogFragment

class CashPayDismissListener2(private val listener: CashPayClickListener2) :
    BaseDialogFragment.OnDismissListener {

    /**
     * Only confirm is handled, so the order update happens after confirmation.
     */
    override fun onConfirmClick() {
        listener.orderFragment.requestUpdateOrderStatus(listener.info, 10, 5)
    }
}
