/*
 * Handles the server's answer to a pushed order being accepted or declined. On success it first
 * posts an event so TingdanActivity refreshes its push order list, then runs the shared success
 * handling. After that it either shows the heading-to-pickup view or shows a declined toast and
 * closes the activity.
 */
package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.showToastCenterText

class OrderStatusPushObserver(
    private val orderFragment: OrderDealFragment,
    private val orderStatusPush: Int,
    private val info: OrderInfoBean,
    activity: BaseActivity,
) : HttpObserver<String>(activity) {
    override fun error(errorInfo: String?) {
        BaseRequestUtil.errorInfoCommon(
            mContext,
            orderFragment,
            errorInfo,
            null,
            1
        )
    }

    override fun next(t: BaseResponse<String>) {
        //刷新推送单列表
        val event = TingdanActivity.RefreshPushOrderListEvent()
        EventBusUtil.post(event)
        BaseRequestUtil.nextInfoCommon(
            mContext,
            orderFragment,
            null,
            1
        )
        // Only 1 counts as accepting; every other value takes the decline path and closes the
        // screen.
        if (orderStatusPush == 1) {
            orderFragment.initViewTypeQianwangchufadi(info)
        } else {
            showToastCenterText(mContext, "已拒绝接单")
            mContext.finish()
        }
    }
}
