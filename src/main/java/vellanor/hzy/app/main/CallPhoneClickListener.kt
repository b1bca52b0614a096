package vellanor.hzy.app.main

import android.view.View
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil

/**
 * 拨打电话
 */
class CallPhoneClickListener(
        private val phone: String,
        private val fragment: OrderDealFragment,
        private val info: OrderInfoBean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Returns early when AppUtil.isFastClick() reports a fast click, so no call is placed.
        if (AppUtil.isFastClick()) return
        AppUtil.callPhoneToActivity(fragment.mContext, phone)
    }

}
