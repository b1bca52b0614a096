/*
 * Plain payload classes for the API's answers. Every property has a default, so each one is
 * readable before an answer fills it.
 */
package hzy.app.networklibrary.bean

import hzy.app.networklibrary.basbean.PersonInfoBean

/** An order pushed (dispatched) to a listening driver; countDown in seconds. */
class OrderPushInfoBean {
    var id: Int = 0
    var content: String? = null
    var isShow: Int = 0
    var countDown: Int = 0
    var orderInfo: OrderInfoBean? = null
}

class CommentListInfo {
    var id: Int = 0
    var orderId: String = ""
    var score: Double = 0.0
    var content: String? = null
    var createTime: Long = 0
    /**
     * Non-null default objects, so nested fields can be read without null checks.
     */
    var userInfo: PersonInfoBean = PersonInfoBean()
    var orderInfo: OrderInfoBean = OrderInfoBean()
}

class CommentTongjiInfo {
    var score: Double = 0.0
    var totalOrderNum: Int = 0
    var levelList: ArrayList<Level> = ArrayList()

    /**
     * One entry of levelList, pairing scorel with orderNum.
     */
    class Level {
        var scorel: Double = 0.0
        var orderNum: Int = 0
    }
}

/** The estimate for a new order: distance (km) and time (min) to the start, free waiting minutes. */
class PredictOrderInfoBean {
    var startDistance: Double = 0.0
    var startDuration: Double = 0.0
    var waitDuration: Double = 0.0
}

class SimpleNotifyInfoBean {
    var id: Int = 0
    var content: String? = null
}
