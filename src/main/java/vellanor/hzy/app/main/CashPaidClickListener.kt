/*
 * Opens a confirm dialog asking whether the other side paid in cash. The confirm step goes to a
 * CashPaidDismissListener built from this listener, which reads orderFragment and info from it.
 */
package vellanor.hzy.app.main

import android.view.View
import vellanor.hzy.app.common.AppTipDialogFragment
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

class CashPaidClickListener(
    val orderFragment: OrderDealFragment,
    val isPlayVoice: Boolean,
    val info: OrderInfoBean
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Quick repeat taps are dropped before any dialog is built.
        if (AppUtil.isFastClick()) {
            return
        }
        val dialog =
            AppTipDialogFragment.newInstance("确认对方已使用现金支付？")
        // Same dialog as CashPayClickListener, but confirming goes through
        // CashPaidDismissListener, which sends 10 and 5.
        dialog.mOnDismissListener = CashPaidDismissListener(this)
        // The dialog is shown through the fragment's child manager, tagged with the dialog class
        // name.
        dialog.show(
            orderFragment.childFragmentManager,
            AppTipDialogFragment::class.java.name
        )
    }
}
