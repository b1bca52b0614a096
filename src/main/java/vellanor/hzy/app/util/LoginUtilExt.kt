package vellanor.hzy.app.util

import android.content.Context

/**
 * Extension form of isNoLoginToLogin(Context), see LoginUtil.kt.
 */
fun Context.isNoLoginToLogin(): Boolean = isNoLoginToLogin(this)
