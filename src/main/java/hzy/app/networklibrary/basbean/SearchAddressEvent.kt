/*
 * SearchAddressActivity fills this from the chosen POI. Listeners compare eventType to decide
 * whether the pick is theirs.
 */
package hzy.app.networklibrary.basbean

import java.io.Serializable

/** A picked address, tagged with the eventType of the screen that asked for it. */
class SearchAddressEvent : Serializable {
    var eventType: String = ""
    var addressProvince: String? = null
    var addressCity: String? = null
    var addressArea: String? = null
    var addressName: String? = null
    var address: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
