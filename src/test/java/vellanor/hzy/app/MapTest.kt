/*
 * Tests the map features against the stub backend. It covers a location fix being uploaded and
 * reverse-geocoded into the workbench's start address, drivers loaded around the camera centre as
 * markers, keyword address search handing its result back over EventBus, the route distance on the
 * order screen and the choice of navigation app. openDeal starts OrderDealActivity from a bare
 * host activity for one fixed waiting order and waits for its OrderDealFragment to finish
 * initialising. Catcher collects the SearchAddressEvents posted while it is registered.
 */
package vellanor.hzy.app

import android.app.Activity
import android.content.pm.PackageInfo
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import hyz.app.gaodemaplibrary.SearchAddressActivity
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseRequestUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vellanor.hzy.app.main.MainFragment
import vellanor.hzy.app.main.MainGongzuotaiBotFragment
import vellanor.hzy.app.main.OrderDealActivity
import vellanor.hzy.app.main.OrderDealFragment

class MapTest : AppTest() {
    private val api get() = BaseRequestUtil.getHttpApi()
    private val order = "2405041820000006" // waiting, 杭州东站 → 西溪湿地

    /** Hears the SearchAddressEvents posted on the bus. */
    class Catcher {
        val events = ArrayList<SearchAddressEvent>()
        @Subscribe
        fun on(event: SearchAddressEvent) { events.add(event) }
    }

    /**
     * A plain Activity serves only as a starter, so next can read the intent that newInstance
     * started from it.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun mainOf(activity: Activity) = (activity as android.support.v4.app.FragmentActivity)
        .supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()

    private fun place(name: String, lat: Double, lon: Double) = SearchAddressEvent().apply {
        addressName = name; latitude = lat; longitude = lon
    }

    /** OrderDealActivity on the order between the two places, as a pushed order opens it. */
    private fun openDeal(start: SearchAddressEvent, end: SearchAddressEvent): Pair<MainFragment, OrderDealFragment> {
        val host = host()
        OrderDealActivity.newInstance(host, order, start, end)
        val main = mainOf(next(host, OrderDealActivity::class.java))
        lateinit var deal: OrderDealFragment
        // A fragment may be attached before its root is initialised; waiting on isInitRoot keeps
        // deal from being returned half built.
        waitFor("deal screen") {
            main.childFragmentManager.fragments.filterIsInstance<OrderDealFragment>().firstOrNull()
                ?.also { deal = it }?.isInitRoot == true
        }
        return main to deal
    }

    @Test
    fun locationFixIsUploadedAndWorkbenchShowsGeocodedStart() {
        login()
        setLocation(30.2601, 120.1532) // beside 断桥残雪
        val main = mainOf(start<MainActivity>())
        // Polls the backend's record of user 1 until both coordinates match exactly, which shows
        // the fix was uploaded.
        waitFor("position of user 1 uploaded") {
            call(api.userInfo(1)).data.let { it.lat == 30.2601 && it.lon == 120.1532 }
        }
        lateinit var bench: MainGongzuotaiBotFragment
        waitFor("workbench") {
            main.childFragmentManager.fragments.filterIsInstance<MainGongzuotaiBotFragment>().firstOrNull()
                ?.also { bench = it }?.isInitRoot == true
        }
        waitFor("start address") { bench.view!!.findViewById<TextView>(R.id.chufadi_text).text.toString() == "断桥残雪" }
        assertEquals("北山街1号", bench.view!!.findViewById<TextView>(R.id.chufadi_text_address).text.toString())
    }

    @Test
    fun cameraMoveLoadsDriversAroundNewCentreAsMarkers() {
        val main = mainOf(start<MainActivity>())
        val map = main.view!!.findViewById<MapView>(R.id.mapview).map
        // The whole driver list around the default centre, 30 per page, gives the coordinate pairs
        // that tell driver markers apart from other markers.
        val drivers = call(api.driverList("30.274100", "120.155100", 1, 30)).data.list.map { it.lat to it.lon }
        fun driverMarkers() = map.mapScreenMarkers.map { it.position.latitude to it.position.longitude }.filter { it in drivers }
        waitFor("first drivers") { driverMarkers().size == drivers.size }
        repeat(20) { idleFor(50); Thread.sleep(20) } // earlier loads settle
        // Each move reloads the drivers, nearest to the new centre first. An answer to an earlier
        // load can still land after it (the screen keeps whichever answer comes last): then move again.
        for (centre in listOf(30.2905 to 120.1398, 30.2650 to 120.1702)) {
            var moves = 0
            waitFor("drivers around $centre") {
                // The check needs a driver exactly at the new centre as the first marker, which
                // holds once the list is ordered nearest first.
                val shown = driverMarkers().firstOrNull() == centre && driverMarkers().size == drivers.size
                // A camera move goes out on the first poll and again every 300 polls, at least
                // three seconds apart given the 10 ms sleep, until the wanted answer shows.
                if (!shown && moves++ % 300 == 0) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(centre.first, centre.second), 16f))
                }
                shown
            }
        }
    }

    @Test
    fun searchAddressFindsByKeywordAndHandsBackUnderItsEventType() {
        val host = host()
        SearchAddressActivity.newInstance(host, "杭州市", "start-x")
        val search = next(host, SearchAddressActivity::class.java)
        val rows = search.findViewById<RecyclerView>(R.id.recycler_view)
        // With an empty keyword the search refuses with a toast and the list stays empty.
        click(search.findViewById(R.id.search_text))
        assertEquals("请输入地址关键字", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows.adapter!!.itemCount)

        search.findViewById<EditText>(R.id.search_edit).setText("广场")
        click(search.findViewById(R.id.search_text))
        waitFor("rows") { rows.childCount == 2 } // Shanghai's 人民广场 is outside the city
        // Each row gives its name and then its address, in row order.
        assertEquals(listOf("武林广场", "武林广场1号", "西湖文化广场", "中山北路582号"), texts(rows))

        val catcher = Catcher().also { EventBus.getDefault().register(it) }
        // Tapping the second row posts exactly one event, tagged with the type given to
        // newInstance, and finishes the screen.
        click(rows.getChildAt(1))
        val picked = catcher.events.single()
        assertEquals("start-x", picked.eventType)
        assertEquals("西湖文化广场", picked.addressName)
        assertEquals(30.27836, picked.latitude, 1e-9)
        assertEquals(120.16559, picked.longitude, 1e-9)
        assertTrue(search.isFinishing)
    }

    @Test
    fun initNaviGivesOrderDealDistanceGrowingWithSeparation() {
        login()
        val (main, deal) = openDeal(place("杭州东站", 30.2907, 120.2132), place("西溪湿地", 30.2722, 120.0636))
        val tip = deal.view!!.findViewById<TextView>(R.id.daijia_tip_text)
        // Reads the kilometre figure after 全程 in the tip text, and gives 0 until it appears.
        fun km() = Regex("全程([0-9.]+)公里").find(tip.text)?.groupValues?.get(1)?.toDouble() ?: 0.0
        waitFor("route of the order") { km() > 0 }
        val far = km()
        // The endpoints are about 14.5 km apart in a straight line, mostly east to west, so the
        // route must fall between 14 and 30 km.
        assertTrue("far route $far km", far > 14 && far < 30)

        // Calling initNavi directly with an end about 1.7 km away must replace the route, so the
        // distance drops below the first one.
        main.initNavi(30.2907, 120.2132, 30.2800, 120.2000)
        waitFor("shorter route") { km() < far }
        val near = km()
        assertTrue("near route $near km", near > 0 && near < 5)
    }

    @Test
    fun mapChoiceSendsNavigationIntentWithThePoint() {
        login()
        val (_, deal) = openDeal(place("杭州东站", 30.2907, 120.2132), place("西溪湿地", 30.2722, 120.0636))
        val navigate = deal.view!!.findViewById<TextView>(R.id.action_text_left)
        val accept = deal.view!!.findViewById<TextView>(R.id.action_text_right)
        waitFor("accept button") { accept.text.toString() == "确认接单" }
        // Accepting the order turns the left button into the navigation button.
        click(deal.view!!.findViewById(R.id.action_right_layout)) // accepted: on the way to the start
        waitFor("navigate button") { navigate.text.toString() == "开始导航" }
        fun choose(which: Int) {
            click(deal.view!!.findViewById(R.id.action_left_layout))
            // The navigation choice is the latest dialog's list, and performItemClick picks an
            // entry by position.
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            list.performItemClick(null, which, which.toLong())
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        val activity = deal.activity!!
        while (shadowOf(activity).nextStartedActivity != null) Unit // the recorder's permission request
        choose(1) // 百度地图, not installed
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Registering this package name makes that map app count as installed.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        choose(0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.autonavi.minimap", intent.`package`)
        // The intent's URI carries the order's start point and its name as query parameters.
        assertEquals("30.2907", intent.data!!.getQueryParameter("lat"))
        assertEquals("120.2132", intent.data!!.getQueryParameter("lon"))
        assertEquals("杭州东站", intent.data!!.getQueryParameter("poiname"))
    }
}
