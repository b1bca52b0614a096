/*
 * Predicates and labels over an order's numeric status and payment type, so screens decide what to
 * show or allow from one place.
 */
package hzy.app.networklibrary.util.order

import hzy.app.networklibrary.bean.OrderInfoBean

/**
 * The order statuses: 0 waiting for a driver, 1 to the start, 2 waiting for the customer, 3 trip,
 * 4 arrived, 10 finished, 11 cancelled.
 */
object OrderUtil {
    fun isDaijiedanOrder(info: OrderInfoBean): Boolean = info.status == 0

    /** Waiting for a driver or under way. */
    fun isOrderJinxingz(info: OrderInfoBean): Boolean = info.status in 0..4

    fun isCompletedOrder(info: OrderInfoBean): Boolean = info.status == 10

    fun isCanceledOrder(info: OrderInfoBean): Boolean = info.status == 11

    /**
     * Only finished or cancelled orders, statuses 10 and 11, count as deletable; anything in 0..4
     * does not.
     */
    fun isCanDeleteOrder(info: OrderInfoBean): Boolean = info.status == 10 || info.status == 11

    /**
     * An unknown status gives an empty label rather than failing.
     */
    fun getOrderStatusTipText(info: OrderInfoBean): String = when (info.status) {
        0 -> "等待接单"
        1 -> "前往出发地"
        2 -> "等待客户"
        3 -> "代驾进行中"
        4 -> "代驾完成，待支付"
        10 -> "已完成"
        11 -> "已取消"
        else -> ""
    }

    /**
     * Any payment type other than 1 or 2, including 0, reads as unpaid.
     */
    fun getPaymentTypeTipText(info: OrderInfoBean): String = when (info.paymentType) {
        1 -> "现金支付"
        2 -> "在线支付"
        else -> "未支付"
    }
}
