package vellanor.hzy.app.main

import android.view.View
import vellanor.hzy.app.common.AppTipDialogFragment
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

/**
 * 拒绝接单
 */
class JiedanClickListener(
        val fragment: OrderDealFragment,
        val info: OrderInfoBean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (AppUtil.isFastClick()) return
        val dialog = AppTipDialogFragment.newInstance("确定拒绝接单吗？")
        // The rejection runs in JiedanDismissListener on confirm; it reads fragment and info from
        // this listener, so both must stay public.
        dialog.mOnDismissListener = JiedanDismissListener(this)
        dialog.show(fragment.childFragmentManager, AppTipDialogFragment::class.java.name)
    }

}
