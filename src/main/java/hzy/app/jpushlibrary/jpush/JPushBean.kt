/*
 * Serializable so it can travel in an Intent extra. type defaults to 0.
 */
package hzy.app.jpushlibrary.jpush

import java.io.Serializable

/** A push message handed to MainActivity in the "action" extra. */
class JPushBean : Serializable {
    var type: Int = 0
}
