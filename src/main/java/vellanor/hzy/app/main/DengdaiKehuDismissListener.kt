package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseDialogFragment

/**
 * 已接到客户
 */
class DengdaiKehuDismissListener(private val listener: DengdaiKehuClickListener) : BaseDialogFragment.OnDismissListener {

    override fun onConfirmClick() {
        // Waiting is stopped with the elapsed time before the order status changes to 3.
        listener.fragment.requestOrderWait(listener.info, 0, listener.fragment.timeDuration)
        listener.fragment.requestUpdateOrderStatus(listener.info,
            OrderDealFragment.STATUS_XINGCHENGJINXINGZHONG, OrderDealFragment.STATUS_XINGCHENGJINXINGZHONG)
    }

}
