/*
 * Handles a tap on the "arrived at pickup point" button: a rapid repeat tap is ignored, otherwise
 * a confirmation dialog is shown. The dialog's confirm action goes to
 * QianwangArriveDismissListener, which reads this listener's fragment and order.
 */
package vellanor.hzy.app.main

import android.view.View
import vellanor.hzy.app.common.AppTipDialogFragment
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

internal class QianwangArriveClickListener(val orderFragment: OrderDealFragment,
                                           val info: OrderInfoBean) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (AppUtil.isFastClick())
            return
        val tipDialogFragment = AppTipDialogFragment.newInstance("确定已到达出发地，等待客户？")
        tipDialogFragment.mOnDismissListener = QianwangArriveDismissListener(this)
        // Uses the order fragment's child fragment manager, so the dialog is tied to that
        // fragment.
        tipDialogFragment.show(
                orderFragment.childFragmentManager, AppTipDialogFragment::class.java.name)
    }
}
