/*
 * Applies the result of a start-wait or stop-wait request to the order screen. Both error and
 * success restart timerUtilRequest with requestDuration as both delay and period. On success, the
 * toggle image, the left action label and the elapsed-wait text are updated from the fragment's
 * timeDuration. timerUtil is then started or cancelled, and the first driver entry's isWait flag
 * is set to match.
 */
package vellanor.hzy.app.main

import android.widget.ImageView
import vellanor.hzy.app.R
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.FormatTimeUtil
import hzy.app.networklibrary.view.TextViewApp

class OrderWaitObserver(
    private val orderFragment: OrderDealFragment,
    private val isWait: Int,//0：停止等待 1：开始等待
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
        // The timer is restarted here as well as in next, so the periodic request is scheduled
        // again even when the wait toggle fails.
        orderFragment.timerUtilRequest?.startTimer(
            mContext,
            orderFragment.requestDuration.toLong(),
            orderFragment.requestDuration.toLong()
        )
    }

    override fun next(t: BaseResponse<String>) {
        BaseRequestUtil.nextInfoCommon(
            mContext,
            orderFragment,
            null,
            1
        )
        orderFragment.timerUtilRequest?.startTimer(
            mContext,
            orderFragment.requestDuration.toLong(),
            orderFragment.requestDuration.toLong()
        )
        // Any value other than 0 is treated as starting the wait.
        if (isWait == 0) {//0：停止等待
            orderFragment.timerUtil?.cancelTime()

            orderFragment.mView.findViewById<ImageView>(R.id.start_end_tip_img)
                .setSelected(false)
            val textLeft = orderFragment.mView.findViewById<TextViewApp>(R.id.action_text_left)
            textLeft.setText("开始等待")
            val textLeftTip =
                orderFragment.mView.findViewById<TextViewApp>(R.id.action_tip_text_left)
            // The label shows timeDuration as it stands when stopping; nothing here resets it.
            textLeftTip.setText("已等待" + FormatTimeUtil.formatTimeMinuteAndSecond(orderFragment.timeDuration))
            //保存数据
            if (info.orderDriverList.isNotEmpty()) {
                val driverInfo = info.orderDriverList[0]
                driverInfo.isWait = 0
            }
        } else {//1：开始等待
            orderFragment.mView.findViewById<ImageView>(R.id.start_end_tip_img)
                .setSelected(true)
            val textLeft = orderFragment.mView.findViewById<TextViewApp>(R.id.action_text_left)
            textLeft.setText("暂停等待")
            val textLeftTip =
                orderFragment.mView.findViewById<TextViewApp>(R.id.action_tip_text_left)
            textLeftTip.setText("已等待" + FormatTimeUtil.formatTimeMinuteAndSecond(orderFragment.timeDuration))
            // While waiting, timerUtil runs with a 1000 ms interval; the stop branch cancels it.
            orderFragment.timerUtil?.startTimer(mContext, 1 * 1000L)
            //保存数据
            if (info.orderDriverList.isNotEmpty()) {
                val driverInfo = info.orderDriverList[0]
                driverInfo.isWait = 1
            }
        }
    }
}
