/*
 * Handles the response to an order status change request and moves OrderDealFragment to the view
 * for the new status. Both outcomes first go through BaseRequestUtil's shared error or success
 * handling. On success, the toStatus constant chosen by the caller picks the view setup. The
 * in-progress and completed states also fire a route request with flag 1 or 2, which
 * OrderRouteObserver uses to store or clear the active order id.
 */
package vellanor.hzy.app.main

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.showToastCenterText

class OrderStatusObserver(
    private val orderFragment: OrderDealFragment,
    private val toStatus: Int,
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
        BaseRequestUtil.nextInfoCommon(
            mContext,
            orderFragment,
            null,
            1
        )
        // A toStatus not matched here only gets the shared success handling.
        when (toStatus) {
            OrderDealFragment.STATUS_DENGDAIJIEDAN -> {mContext.finish()}
            OrderDealFragment.STATUS_QIANWANGCHUFADI -> {
                orderFragment.initViewTypeQianwangchufadi(info)
            }
            OrderDealFragment.STATUS_DENGDAIKEHU -> {
                //前往出发地-等待客户
                orderFragment.initViewTypeDengdaiKehu(info,true)
            }
            OrderDealFragment.STATUS_XINGCHENGJINXINGZHONG -> {
                //前往出发地-行程进行中
                orderFragment.initViewTypeXingchengJinxingzhong(info,true)
                // A null order id is sent as an empty string instead of skipping the route
                // request.
                orderFragment.requestOrderRoute(info.id?:"",1)
            }
            OrderDealFragment.STATUS_XINGCHENGWANCHENG -> {
                //前往出发地-行程完成
                orderFragment.initViewTypeXingchengWancheng(info,true)
                orderFragment.requestOrderRoute(info.id?:"", 2)
            }
            OrderDealFragment.STATUS_XIANJINZHIFU_WANCHENG -> {
                //代驾完成
                showToastCenterText(mContext,"代驾已完成")
                mContext.finish()
            }
        }
    }
}
