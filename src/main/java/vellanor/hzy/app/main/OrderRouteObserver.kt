/*
 * Handles the start-trip or end-trip route request. On success with flag 1 it stores the active
 * order id and posts a route refresh event to MainActivity; with flag 2 it clears the stored id.
 */
package vellanor.hzy.app.main

import vellanor.hzy.app.MainActivity
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.setOrderId

class OrderRouteObserver(
    private val orderFragment: OrderDealFragment,
    private val isStarting: Int,//1开始行程 2结束行程
    private val orderId: String,
    activity: BaseActivity,
) : HttpObserver<String>(activity) {
    /**
     * Failures are ignored, so the stored order id is left unchanged.
     */
    override fun error(errorInfo: String?) {
    }

    override fun next(t: BaseResponse<String>) {
        // Any isStarting value other than 1 or 2 leaves the stored id alone.
        if (isStarting == 1) {
            setOrderId(mContext, orderId)
            val event = MainActivity.RefreshOrderRouteEvent()
            EventBusUtil.post(event)
        } else if (isStarting == 2) {
            setOrderId(mContext, "")
        }
    }
}
