/*
 * Serializable so it can be passed between screens. Optional text fields are nullable, and numeric
 * fields start at zero until filled in.
 */
package hzy.app.networklibrary.basbean

import java.io.Serializable

/** A user: the driver himself, another driver on the map, or a shop. */
class PersonInfoBean : Serializable {
    var id: Int = 0
    var token: String? = null
    var username: String = ""
    var nickname: String = ""
    var headIcon: String? = null
    var tel: String? = null
    var address: String? = null
    var province: String? = null
    var city: String? = null
    var county: String? = null
    /**
     * lat and lon stay 0.0 when no position was given.
     */
    var lat: Double = 0.0
    var lon: Double = 0.0
    var balance: Double = 0.0
    var level: Int = 0
    var empiric: Int = 0
    var upgradeSurplusEmpiric: Int = 0
    var score: Double = 0.0
    /** 1 listening for orders, 0 not */
    var status: Int = 0
    var totalReceiveOrderNum: Int = 0
    var currentReceiveOrderNum: Int = 0
    var todayLastListenTime: Long = 0
    var todayListenDuration: Long = 0
    var todayIncome: Double = 0.0
    /**
     * An Int flag, not a Boolean, like status and hasBaseInfo.
     */
    var isAuthentication: Int = 0
    /** 1 once the base info (name, licences) has been uploaded */
    var hasBaseInfo: Int = 0
    var cardFront: String? = null
    var cardBack: String? = null
    var driveCertificateMain: String? = null
    var driveCertificateVice: String? = null
}
