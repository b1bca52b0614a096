/*
 * Shared Robolectric base for the app's tests. Before each test it starts and resets the stub
 * backend, points the request layer at its URL and resets static state that lives across tests.
 * After each test it finishes the open screens and drops the EventBus default instance. Tests
 * drive the app through its helpers: login stores a backend session, start and next build
 * activities, click taps outside the fast-click window, and waitFor runs the main looper while
 * answers come in on backend and IO threads.
 */
package vellanor.hzy.app

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.AppManager
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.util.setUserInfo
import hzy.stub.server.StubServer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import hzy.app.networklibrary.base.BaseResponse
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the app's tests: the stub backend runs on a free port and the app points at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        StubServer.start(0)
        StubServer.reset()
        // The base URL carries the port chosen at start, so it can only be set after the backend
        // is running.
        BaseRequestUtil.setBaseUrl(StubServer.baseUrl())
        // Statics outlive a test: the fast-click guard (each test's clock starts over) and the context
        // whose stored token the requests send.
        AppUtil::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, 0L) }
        BaseRequestUtil::class.java.getDeclaredField("appContext").run { isAccessible = true; set(null, context) }
    }

    @After
    fun clearBus() {
        // Screens of this test stop their timers and polling.
        AppManager.finishAllActivity()
        // EventBus is process-wide: a fresh one keeps screens of earlier tests from hearing events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until the condition holds (answers arrive from the backend's threads). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // Polls for at most 20 seconds of wall time; each round first runs pending main-looper
        // work, then sleeps 10 ms so background threads can deliver.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets time pass on the main looper (timers, delayed posts). */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A user's tap: later than the fast-click window of the previous one. */
    fun click(view: View) {
        // The idle after the tap runs whatever work the click posted, so its effects are visible
        // when click returns.
        idleFor(600)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in through the backend as the seeded driver, stores him as the app does. */
    fun login(account: String = "13800000000"): PersonInfoBean {
        val user = call(BaseRequestUtil.getHttpApi().login(account, "123456")).data
        context.setUserInfo(user)
        return user
    }

    /**
     * Blocks the test thread until the first answer arrives, with the request subscribed on an IO
     * thread; an error from the request is thrown here.
     */
    fun <T> call(api: Observable<BaseResponse<T>>): BaseResponse<T> = api.subscribeOn(Schedulers.io()).blockingFirst()

    fun setLocation(lat: Double, lon: Double) {
        // The fix is stamped with the current time and handed to the shadow LocationManager as a
        // simulated location.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(location)
    }

    inline fun <reified T : Activity> start(intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The next activity the given one started, created and shown. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Fails instead of returning null when nothing was started or the started class differs;
        // either way the intent is taken off the queue.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Every visible text under a view. */
    fun texts(view: View): List<String> = when {
        // Hidden or gone subtrees add nothing, and the walk is depth-first, so texts come out in
        // child order.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
