/*
 * Holds an event carrying a type string and an optional PersonInfoBean, empty and null until set.
 */
package vellanor.hzy.app.main

import hzy.app.networklibrary.basbean.PersonInfoBean

/**
 * Only the holder of SelectShopInfoEvent: nothing in the app opens a shop list.
 */
class ShopListFragment {
    class SelectShopInfoEvent {
        var eventType: String = ""
        var info: PersonInfoBean? = null
    }
}
