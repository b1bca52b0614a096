package vellanor.hzy.app.main

import android.view.View
import vellanor.hzy.app.common.AppTipDialogFragment
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

/**
 * 已接到客户
 */
class DengdaiKehuClickListener(
        val fragment: OrderDealFragment,
        private val isPlayVoice: Boolean,
        val info: OrderInfoBean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (AppUtil.isFastClick()) return
        val dialog = AppTipDialogFragment.newInstance("确定已接到客户，开始行程？")
        // The confirm action runs in DengdaiKehuDismissListener, which reads fragment and info
        // from this listener, so both must stay public.
        dialog.mOnDismissListener = DengdaiKehuDismissListener(this)
        dialog.show(fragment.childFragmentManager, AppTipDialogFragment::class.java.name)
    }

}
