/*
 * One order as the API returns it, with its detail, drivers, customer and comment nested as
 * classes. The whole tree implements Serializable, so an order can be put into an Intent or Bundle
 * as one value.
 */
package hzy.app.networklibrary.bean

import java.io.Serializable

/**
 * An order. status: 0 waiting for a driver, 1 driving to the start, 2 waiting for the customer,
 * 3 trip in progress, 4 arrived, 10 finished, 11 cancelled. type: 0 driving, 2 maintenance.
 */
class OrderInfoBean : Serializable {
    var id: String = ""
    var status: Int = 0
    var type: Int = 0
    var authorType: Int = 0
    var orderSum: Double = 0.0
    var couponSum: Double = 0.0
    var actualPaymentSum: Double = 0.0
    /** 0 not paid yet, 1 cash, 2 online */
    var paymentType: Int = 0
    var createTime: Long = 0
    var insuranceNo: String = ""
    var shopId: Int = 0
    var isComment: Int = 0
    var recordUrl: String? = null
    var orderDetail: OrderDetail = OrderDetail()
    /**
     * One entry per driver of the order, each with its own status, fare parts, wait and route.
     */
    var orderDriverList: ArrayList<OrderDriver> = ArrayList()
    var userInfo: OrderUserInfo = OrderUserInfo()
    var commentInfo: CommentInfo = CommentInfo()

    /**
     * Every nested class is Serializable too, because Java serialization throws
     * NotSerializableException at the first field whose object is not.
     */
    class OrderDetail : Serializable {
        var driverNum: Int = 1
        var startAddr: String? = null
        var endAddr: String? = null
        var startLocationAddr: String? = null
        var endLocationAddr: String? = null
        var startLat: Double = 0.0
        var startLon: Double = 0.0
        var endLat: Double = 0.0
        var endLon: Double = 0.0
        var tel: String = ""
    }

    /**
     * The per-driver part of the order. By its wait fields, the seconds waited so far are
     * waitDuration plus the time since waitTime while isWait is 1: waitDuration 120 with a wait
     * started 30 s ago gives 150 s. baseWaitDuration is in minutes, so 5 free minutes are 300 s.
     */
    class OrderDriver : Serializable {
        var driverId: Int = 0
        var status: Int = 0
        var income: Double = 0.0
        var couponSum: Double = 0.0
        var actualPaymentSum: Double = 0.0
        /** 1 while a wait runs */
        var isWait: Int = 0
        /** when the running wait started, ms; 0 when none runs */
        var waitTime: Long = 0
        /** seconds waited before the running wait */
        var waitDuration: Int = 0
        /** free waiting minutes */
        var baseWaitDuration: Double = 0.0
        var waitOutTimeSurcharge: Double = 0.0
        var orderDriverRouteInfo: RouteInfo = RouteInfo()
    }

    class RouteInfo : Serializable {
        var id: Int = 0
        /** km */
        var totalDistance: Double = 0.0
        /** minutes */
        var totalDuration: Double = 0.0
        var durationSurcharge: Double = 0.0
        var totalOutRingDistance: Double = 0.0
        var distanceSurcharge: Double = 0.0
    }

    class OrderUserInfo : Serializable {
        var nickname: String? = null
        var name: String? = null
        var phone: String = ""
        var account: String = ""
    }

    class CommentInfo : Serializable {
        var content: String? = null
        var score: Double = 0.0
    }
}
