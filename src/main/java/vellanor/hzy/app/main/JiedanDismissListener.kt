package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseDialogFragment

/**
 * 拒绝接单
 */
class JiedanDismissListener(private val listener: JiedanClickListener) : BaseDialogFragment.OnDismissListener {

    override fun onConfirmClick() {
        // A nonzero orderPushId sends the rejection through the push request; otherwise status 0
        // is set.
        if (listener.fragment.orderPushId != 0) {
            listener.fragment.requestUpdateOrderStatusPush(listener.info, 2)
        } else {
            listener.fragment.requestUpdateOrderStatus(listener.info,
                OrderDealFragment.STATUS_DENGDAIJIEDAN, OrderDealFragment.STATUS_DENGDAIJIEDAN)
        }
    }

}
