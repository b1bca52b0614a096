/*
 * Checks the stored user id, and any non-zero id counts as logged in; a zero id instead starts the
 * login screen from the given context and returns false.
 */
package vellanor.hzy.app.util

import android.content.Context

import vellanor.hzy.app.login.LoginActivity

import hzy.app.networklibrary.util.getUserId

/**
 * True when a user is logged in. Otherwise the login screen is opened and false is returned.
 * The extension form is in LoginUtilExt.kt (the two cannot share a file).
 */
fun isNoLoginToLogin(mContext: Context): Boolean {
    if (getUserId(mContext) != 0) {
        return true
    }
    LoginActivity.newInstance(mContext)
    return false
}
