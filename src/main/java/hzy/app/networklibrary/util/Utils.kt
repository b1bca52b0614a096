/*
 * Singletons and small classes for screens: a list of open activities, EventBus shortcuts,
 * main-thread timers, time formatting, permission requests, refresh layout setup and sound.
 * Several objects hold process-wide state (the activity list, the shared handler, the single
 * pending permission request), so every caller shares it. A permission request runs in two steps:
 * StringUtil.requestPermissions filters out the permissions already held, then PermissionRequester
 * keeps the callback until onResult arrives.
 */
package hzy.app.networklibrary.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.support.design.widget.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hzy.app.networklibrary.base.BasePermission
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.lang.ref.WeakReference
import java.util.LinkedList

/** Keeps the open screens so that one can close all the others. */
object AppManager {
    /**
     * Weak references let a destroyed activity be collected even if removeActivity was never
     * called for it.
     */
    private val activities = LinkedList<WeakReference<Activity>>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        // Also prunes references whose activity has already been collected.
        activities.removeAll { it.get() == null || it.get() === activity }
    }

    fun finishAllActivity() {
        // Finishes every live activity still listed, skipping those already finishing, then
        // forgets them all.
        activities.mapNotNull { it.get() }.forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }
}

object EventBusUtil {
    fun post(event: Any) = EventBus.getDefault().post(event)

    /**
     * A sticky event stays in EventBus and reaches subscribers that register later, until
     * removeAllSticky drops it.
     */
    fun postSticky(event: Any) = EventBus.getDefault().postSticky(event)

    fun removeAllSticky() = EventBus.getDefault().removeAllStickyEvents()
}

/** Runs callbacks later on the main thread. */
object ExecutorObj {
    interface DelayCallBack {
        fun callBack()
    }

    /**
     * One handler serves all callers, so destroy cancels every pending callback, not just one
     * caller's.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun delayInvoke(context: Context, delay: Long, callBack: DelayCallBack) {
        handler.postDelayed({ callBack.callBack() }, delay)
    }

    fun destroy() = handler.removeCallbacksAndMessages(null)
}

object FileUtils {
    fun isFileExists(path: String): Boolean = File(path).isFile
}

object FormatTimeUtil {
    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    fun formatTimeMinuteAndSecond(seconds: Int): String = String.format("%02d:%02d", seconds / 60, seconds % 60)

    /** Milliseconds as "HH:mm:ss", e.g. 3723000 gives "01:02:03". */
    fun formatTimeMsToHmsmEn(ms: Long): String {
        // Hours are not wrapped at 24: 90000000 ms gives "25:00:00".
        val seconds = ms / 1000
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** Whole minutes of a span in ms, rounded up: 61000 gives "2". */
    fun getMinuteByMs(ms: Int): String = ((ms + 59999) / 60000).toString()
}

object LogUtil {
    fun show(msg: String, tag: Any) {
        // A String tag is used as is; any other object tags the log with its class's simple name.
        Log.d(if (tag is String) tag else tag.javaClass.simpleName, msg)
    }
}

object PermissionUtil {
    /** Explains a refused permission and offers the app's settings page. */
    fun showPermissionDialog(activity: Activity, msg: String) {
        AlertDialog.Builder(activity).setMessage(msg).setNegativeButton("取消", null)
            .setPositiveButton("去设置") { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
            }.show()
    }
}

object StringUtil {
    fun dp2px(dp: Float): Int = AppUtil.dp2px(dp)

    /**
     * Grants at once when every permission is held; otherwise asks for them and calls back from
     * the answer (PermissionRequester).
     */
    fun requestPermissions(activity: Activity, callback: BasePermission, vararg permissions: String) {
        // Only the permissions not yet held are requested, but a full grant reports every
        // permission passed in, joined with ", ".
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            callback.grantPermission(permissions.joinToString())
            return
        }
        PermissionRequester.request(activity, callback, missing.toTypedArray())
    }
}

/** Holds the callbacks of running permission requests until the screen hears the answer. */
object PermissionRequester {
    private const val REQUEST_CODE = 10086
    /**
     * Only one request is kept: a second request before the answer replaces the first callback.
     */
    private var pending: Pair<BasePermission, Array<String>>? = null

    fun request(activity: Activity, callback: BasePermission, permissions: Array<String>) {
        pending = callback to permissions
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    /** Called by BaseActivity.onRequestPermissionsResult. */
    @JvmStatic
    fun onResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        // Without a pending request there is nothing to answer; a different request code returns
        // early and leaves pending in place for the real answer.
        val (callback, permissions) = pending ?: return
        if (requestCode != REQUEST_CODE) return
        pending = null
        // A missing result counts as denied, which covers the empty grantResults of an interrupted
        // request.
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        when {
            denied.isEmpty() -> callback.grantPermission(permissions.joinToString())
            // If the system would show a rationale for any denied permission, it can still be
            // asked again; if it would show none, the user has blocked the prompt.
            denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> callback.deniedAskPermission(denied.joinToString())
            else -> callback.deniedNoAskPermission(denied.joinToString())
        }
    }
}

object ViewUtil {
    /** A refresh layout around a scroll view: pull-down refresh, load-more as given. */
    fun initSrlNestScroll(srl: SmartRefreshLayout, scrollView: NestedScrollView, enableRefresh: Boolean, enableLoadmore: Boolean) {
        srl.setEnableRefresh(enableRefresh)
        srl.setEnableLoadmore(enableLoadmore)
    }

    /** A refresh layout around a collapsing app bar: pull-down refresh only while the bar is fully open. */
    fun initCoordinatorRecycler(srl: SmartRefreshLayout, appBarLayout: AppBarLayout, enableRefresh: Boolean, enableLoadmore: Boolean) {
        srl.setEnableRefresh(enableRefresh)
        srl.setEnableLoadmore(enableLoadmore)
        // The offset is 0 only while the bar is fully expanded, so pull-down refresh works only
        // there, even when enableRefresh is true.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
            srl.setEnableRefresh(enableRefresh && offset == 0)
        })
    }
}

/** Plays the voice prompt of a type (res/raw/voice_<type>) and vibrates. */
object AudioVibratorUtils {
    fun playVoice(context: Context, isPlay: Boolean, type: Int, isVibrate: Boolean) {
        if (isPlay) {
            // Looks up raw/voice_<type> by name; 0 means there is no such sound, so at most the
            // vibration happens.
            val id = context.resources.getIdentifier("voice_$type", "raw", context.packageName)
            if (id != 0) {
                MediaPlayer.create(context, id)?.apply {
                    // MediaPlayer.create returns null when the resource cannot be played;
                    // otherwise the player releases itself when the sound ends.
                    setOnCompletionListener { it.release() }
                    start()
                }
            }
        }
        if (isVibrate) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(300)
        }
    }
}

class MainViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** Calls the listener on the main thread after delay ms, then every period ms, until cancelTime. */
class TimerUtil(private val listener: TimerListener) {
    interface TimerListener {
        fun periodTime()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var tick: Runnable? = null

    /**
     * With the defaults the first call comes at once, then one each second.
     */
    fun startTimer(activity: Activity, delay: Long = 0, period: Long = 1000) {
        // Restarting cancels the previous chain first, so one timer never runs two chains.
        cancelTime()
        val runnable = object : Runnable {
            override fun run() {
                // Once the activity is finishing, the chain ends without rescheduling.
                if (activity.isFinishing) return
                // Reposting before the listener runs lets the listener call cancelTime and still
                // stop the chain, because that removes the run just posted.
                handler.postDelayed(this, period)
                listener.periodTime()
            }
        }
        tick = runnable
        handler.postDelayed(runnable, delay)
    }

    fun cancelTime() {
        tick?.let { handler.removeCallbacks(it) }
        tick = null
    }
}

/** Asks for a location (latitude 0.0) or carries a new fix with its address texts. */
class RefreshLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var addressDesc: String = ""
    var addressCity: String = ""
    var addressTipText: android.widget.TextView? = null
    var addressTipTextCity: android.widget.TextView? = null
}

class RefreshLocation2
