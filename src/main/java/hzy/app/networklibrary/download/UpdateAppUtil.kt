/*
 * Compares the installed versionCode with the offered one. Only when the offer is newer does it
 * show a dialog whose download button hands the link to another app through ACTION_VIEW.
 */
package hzy.app.networklibrary.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.basbean.UpgradeInfoBean

/** Offers a newer version of the app for download; the same or an older one is not offered. */
object UpdateAppUtil {
    /**
     * Returns true only when the dialog was shown; false means nothing was offered.
     */
    fun checkAndroidO(context: Context, info: UpgradeInfoBean): Boolean {
        @Suppress("DEPRECATION")
        val current = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        if (info.versionCode <= current) {
            return false
        }
        // A relative url is joined to the base address after one leading slash is dropped, so
        // "/apk/a.apk" becomes the base followed by "apk/a.apk".
        val url = if (info.url.startsWith("http")) info.url else BaseRequestUtil.getBaseUrl() + info.url.removePrefix("/")
        AlertDialog.Builder(context).setTitle("发现新版本 ${info.versionName}").setMessage(info.content ?: "")
            .setNegativeButton("以后再说", null)
            .setPositiveButton("立即下载") { _, _ ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }.show()
        return true
    }
}
