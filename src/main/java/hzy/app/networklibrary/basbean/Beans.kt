/*
 * Small data holders and event classes. Optional text is nullable, and numbers default to 0.
 */
package hzy.app.networklibrary.basbean

import java.io.Serializable

/**
 * Serializable so it can be passed in an Intent extra.
 */
class NotifyListInfoBean : Serializable {
    var id: Int = 0
    var title: String? = null
    var content: String? = null
    var createTime: Long = 0
}

/** A balance (type 0) or experience (type 1) record. */
class BillInfoBean {
    var id: Int = 0
    var type: Int = 0
    var title: String? = null
    var amount: Double = 0.0
    var createTime: Long = 0
}

class KindInfoBean

class PaySuccessEvent

class PhotoListBean {
    var photoPath: String = ""
}

/**
 * Both values have defaults, so the event can be built with no arguments.
 */
class PhotoSelectEvent(var eventType: String = "", var requestCode: Int = 0)

class UpdateUserInfoEvent {
    var eventType: String = ""
}

class UpgradeInfoBean {
    var versionCode: Int = 0
    var versionName: String = ""
    var url: String = ""
    var content: String? = null
}

class XieyiBean {
    var type: Int = 0
    var title: String? = null
    var content: String? = null
}
