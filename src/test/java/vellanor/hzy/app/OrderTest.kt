/*
 * Drives the driver app's order screens under Robolectric against StubServer, and checks both what
 * the screens show and what the backend then holds. Each test logs in and gets its orders in one
 * of two ways: it makes them through BaseRequestUtil's HTTP API, or it uses ids StubServer already
 * holds. It then starts an activity and works it by clicks. Pages sit inside a MainFragment, so
 * page and child go through two fragment managers; tap and step press the deal screen's buttons,
 * confirm its AppTipDialogFragment and wait until screen and backend agree on the status. Screens
 * load and poll on their own, so each check follows a waitFor or idleFor rather than the click
 * before it.
 */
package vellanor.hzy.app

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hyz.app.gaodemaplibrary.SearchAddressActivity
import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.getOrderId
import hzy.stub.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vellanor.hzy.app.common.AppTipDialogFragment
import vellanor.hzy.app.common.XieyiActivity
import vellanor.hzy.app.main.CreateOrderActivity
import vellanor.hzy.app.main.DaijiaDetailActivity
import vellanor.hzy.app.main.DaijiaDetailFragment
import vellanor.hzy.app.main.FeiyongShowActivity
import vellanor.hzy.app.main.JijiaguizeActivity
import vellanor.hzy.app.main.MainFragment
import vellanor.hzy.app.main.OrderDealActivity
import vellanor.hzy.app.main.OrderDealFragment
import vellanor.hzy.app.main.OrderListActivity
import vellanor.hzy.app.main.OrderListFragment
import vellanor.hzy.app.main.ShopListFragment
import java.util.Locale

@Suppress("UNCHECKED_CAST")
class OrderTest : AppTest() {
    private val api get() = BaseRequestUtil.getHttpApi()

    /** Static state of earlier tests (their application, their clock) stays out; their screens stop. */
    private fun status(id: String) = (StubServer.order(id)!!["status"] as Double).toInt()
    /**
     * Numbers in StubServer's maps come back as Double, hence the toInt in status and the 1.0 and
     * 0.0 compared below; driver reads only the first entry of orderDriverList.
     */
    private fun driver(id: String) = (StubServer.order(id)!!["orderDriverList"] as List<Map<String, Any>>)[0]

    /** An order the logged-in driver created on the backend, moved on to the given status. */
    private fun newOrder(to: Int = 1): String {
        // The phone 13600003333 and the start coordinates sent here come back later: in the dial
        // intent of dealScreenFollowsServerCallsAndShowsFees and as the device position in
        // routeReportedWhileTripRuns.
        val id = call(api.createOrder("30.259800", "120.165800", "龙翔桥", "杭州市", "30.268500", "120.133000",
            "黄龙体育中心", "杭州市", 0, "13600003333", null, 1, "孙先生", "")).data.id
        // The range 2..to is empty for the default to = 1, so newOrder() only creates; newOrder(3)
        // raises the status to 2 and then 3, one call per step.
        for (s in 2..to) call(api.updateOrderStatus(id, s))
        return id
    }

    private fun <T : Fragment> child(parent: Fragment, type: Class<T>): T = parent.childFragmentManager.fragments.filterIsInstance(type).single()

    private fun <T : Fragment> page(activity: FragmentActivity, type: Class<T>): T =
        child(activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single(), type)

    private fun openDeal(id: String): OrderDealFragment =
        page(start<OrderDealActivity>(Intent(context, OrderDealActivity::class.java).putExtra("title", "").putExtra("orderId", id)), OrderDealFragment::class.java)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps a button of the deal screen and confirms its dialog when one opens. */
    private fun tap(deal: OrderDealFragment, button: Int, confirm: Boolean = true) {
        click(deal.view!!.findViewById(button))
        // The dialog is looked up in the deal fragment's own child manager; with confirm = true
        // and no dialog open there, single() fails the test.
        if (confirm) confirm(deal.childFragmentManager)
    }

    /** A tap that moves the order on: the screen and the backend reach the status. */
    private fun step(deal: OrderDealFragment, id: String, to: Int, confirm: Boolean = true) {
        tap(deal, R.id.action_right_layout, confirm)
        // The backend is read only after the screen shows the status, so the check below does not
        // read before the screen has moved on.
        waitFor("status $to") { deal.status == to }
        assertEquals(to, status(id))
    }

    /**
     * Callers pass the manager that shows the dialog: the deal fragment's child manager from tap,
     * and the activity's own manager before a delete in the order list.
     */
    private fun confirm(fm: FragmentManager) =
        click(fm.fragments.filterIsInstance<AppTipDialogFragment>().single().view!!.findViewById(R.id.confirm_text))

    private fun pick(row: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // performItemClick needs a row view, so the adapter builds one; the dialog's item listener
        // then runs as it would for a touch on that row.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        idleFor(100)
    }

    private fun rows(list: RecyclerView): RecyclerView {
        // Each check idles 50 ms first so loading and layout can go on; the list counts as ready
        // once row 0 has a view holder, and it is returned for chaining.
        waitFor("rows") { idleFor(50); list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    /** Picks the first place found for the keyword in the SearchAddressActivity the row opens. */
    private fun place(from: Activity, row: Int, keyword: String) {
        click(from.findViewById(row))
        val search = next(from, SearchAddressActivity::class.java)
        search.findViewById<EditText>(R.id.search_edit).setText(keyword)
        click(search.findViewById(R.id.search_text))
        click(rows(search.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)!!.itemView)
        assertTrue(search.isFinishing)
    }

    @Test
    fun createOrderChecksFieldsThenSendsIt() {
        login()
        val create = start<CreateOrderActivity>()
        click(create.findViewById(R.id.confirm_text))
        assertEquals("请输入客户手机号", ShadowToast.getTextOfLatestToast())
        click(create.findViewById(R.id.daijia_leixing_layout)); pick(1)
        click(create.findViewById(R.id.time_layout)); pick(0)
        create.findViewById<EditText>(R.id.phone_edit).setText("13612345678")
        click(create.findViewById(R.id.sex_layout)); pick(1)
        create.findViewById<EditText>(R.id.name_edit).setText("钱女士")
        // With all but the places filled, the check moves on to the start place, and neither a
        // next screen nor a request to the backend follows.
        click(create.findViewById(R.id.confirm_text))
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(create).nextStartedActivity)
        assertTrue(call(api.orderList(null, 1, 2, null, 1, 10, 0)).data.list.isEmpty())

        // The first row searched fills the order's startAddr and the second its endAddr, as the
        // assertions below show.
        place(create, R.id.chufadi_layout, "武林广场")
        // A shop picked first is replaced by the searched destination, shop id and all.
        EventBusUtil.post(ShopListFragment.SelectShopInfoEvent().apply {
            // The event carries this screen's hashCode followed by "shop", which marks the pick as
            // meant for this CreateOrderActivity.
            eventType = create.hashCode().toString() + "shop"
            info = PersonInfoBean().apply { id = 7; lat = 30.27; lon = 120.15; address = "保养店" }
        })
        place(create, R.id.mudidi_layout, "西溪")
        assertEquals("西溪国家湿地公园", create.window.decorView.text(R.id.mudidi_text))
        // Coordinates go out with a dot whatever the device's locale.
        val locale = Locale.getDefault()
        // German formats decimals with a comma, so a locale-bound format would send 30,27212 for
        // 30.27212 and the startLat check below would fail; the finally block restores the default
        // for later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            click(create.findViewById(R.id.confirm_text))
            waitFor("deal screen") { create.isFinishing }
        } finally {
            Locale.setDefault(locale)
        }
        val id = shadowOf(create).nextStartedActivity.getStringExtra("orderId")
        val order = StubServer.order(id)!!
        val detail = order["orderDetail"] as Map<*, *>
        assertEquals(2.0, order["type"])
        assertEquals(0.0, order["shopId"])
        assertEquals(30.27212, detail["startLat"] as Double, 1e-6)
        assertEquals(listOf("武林广场", "西溪国家湿地公园", "13612345678"), listOf(detail["startAddr"], detail["endAddr"], detail["tel"]))
        assertEquals("钱女士", (order["userInfo"] as Map<*, *>)["name"])
    }

    @Test
    fun orderFromAcceptToCashPaid() {
        login()
        val id = "2405041820000006"
        val deal = openDeal(id)
        val view = deal.view!!
        waitFor("waiting order") { deal.status == 0 }
        assertEquals("客户手机号：13600001111", view.text(R.id.yuliu_shouji_text))
        // Moving to 1 opens no dialog, hence confirm = false; the move to 2 is confirmed.
        step(deal, id, 1, false)
        step(deal, id, 2)

        // The left button toggles the wait: while it runs, the label reads 暂停等待 and the backend
        // has isWait 1.0; once paused, the label reads 开始等待 and isWait is 0.0.
        tap(deal, R.id.action_left_layout, false)
        waitFor("waiting") { view.text(R.id.action_text_left) == "暂停等待" }
        assertEquals(1.0, driver(id)["isWait"])
        idleFor(5000)
        tap(deal, R.id.action_left_layout, false)
        waitFor("wait paused") { view.text(R.id.action_text_left) == "开始等待" }
        assertEquals(0.0, driver(id)["isWait"])
        assertTrue(deal.timeDuration >= 5)
        assertEquals(deal.timeDuration.toDouble(), driver(id)["waitDuration"])

        tap(deal, R.id.action_left_layout, false)
        waitFor("waiting again") { view.text(R.id.action_text_left) == "暂停等待" }
        idleFor(3000)
        // Moving to 3 while a wait runs stops it on the backend, and the durations add up: 5 s or
        // more from the first wait plus 3 s from this one gives the 8 checked below.
        step(deal, id, 3)
        waitFor("wait stopped") { driver(id)["isWait"] == 0.0 }
        assertTrue(driver(id)["waitDuration"] as Double >= 8)
        step(deal, id, 4)
        // The last tap, confirmed, settles the order: the screen finishes and the backend goes
        // from 4 straight to 10.
        tap(deal, R.id.action_right_layout)
        waitFor("paid") { deal.activity!!.isFinishing }
        assertEquals(10, status(id))
        assertEquals("代驾已完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dealScreenFollowsServerCallsAndShowsFees() {
        login()
        val id = newOrder(2)
        val deal = openDeal(id)
        waitFor("status 2") { deal.status == 2 }
        val screen = deal.activity!!
        click(deal.view!!.findViewById(R.id.bodahaoma))
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:13600003333", it.dataString)
        }
        click(deal.view!!.findViewById(R.id.feiyong_layout))
        assertEquals(FeiyongShowActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // A poll that keeps the state asks for the recording permissions no second time.
        val asked = shadowOf(screen).lastRequestedPermission!!
        // Starts a wait on the backend alone, so only the screen's poll can bring it to the
        // screen.
        call(api.orderWait(id, 1, 0))
        idleFor(10_000)
        waitFor("wait from the poll") { deal.view!!.text(R.id.action_text_left) == "暂停等待" }
        // The same object means no new request: the screen took the wait from the poll without
        // asking again.
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        // Changes made elsewhere reach the screen with its 10 s poll; a finished order opens its detail.
        call(api.updateOrderStatus(id, 3))
        idleFor(10_000)
        waitFor("status 3") { deal.status == 3 }
        // Both updates land before the next poll, so the screen can go from 3 straight to 10 and
        // open the finished order's detail.
        call(api.updateOrderStatus(id, 4))
        call(api.updateOrderStatus(id, 10))
        idleFor(10_000)
        waitFor("detail") { screen.isFinishing }
        assertEquals(DaijiaDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushedOrderRejected() {
        login()
        // Set on the backend before MainActivity starts, so the banner has a pushed order to show
        // once the screen loads.
        call(api.updateUserStatus(1, 1, 0, System.currentTimeMillis()))
        val main = start<MainActivity>()
        val banner = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().view!!.findViewById<View>(R.id.paidan_root_layout)
        waitFor("push banner") { banner.visibility == View.VISIBLE }
        assertTrue(banner.text(R.id.content_text).contains("龙翔桥"))
        assertEquals("客户电话：13600002222", banner.text(R.id.yuliu_shouji_text))

        click(banner)
        val dealActivity = next(main, OrderDealActivity::class.java)
        assertTrue(dealActivity.intent.getIntExtra("orderPushId", 0) != 0)
        val deal = page(dealActivity, OrderDealFragment::class.java)
        waitFor("waiting order") { deal.status == 0 }
        // The left button, with its dialog confirmed, rejects the order; the screen then finishes
        // with the 已拒绝接单 toast.
        tap(deal, R.id.action_left_layout)
        waitFor("rejected") { dealActivity.isFinishing }
        assertEquals("已拒绝接单", ShadowToast.getTextOfLatestToast())
        // Rejecting leaves the order at 0 on the backend and drops it from orderListPaidan, while
        // the banner goes on to the next pushed order.
        assertEquals(0, status("2405041825000007"))
        waitFor("next push") { banner.text(R.id.content_text).contains("杭州东站") }
        assertFalse(call(api.orderListPaidan(1, 1, 0, 10)).data.list.any { it.orderInfo!!.id == "2405041825000007" })
    }

    @Test
    fun tripRecordingUploadedToOrder() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        login()
        val id = newOrder(3)
        start<MainActivity>()
        val deal = openDeal(id)
        waitFor("trip") { deal.status == 3 }
        idleFor(3000)
        tap(deal, R.id.action_right_layout)
        waitFor("recording attached") { StubServer.order(id)!!["recordUrl"] != null }
        val file = StubServer.upload("oss/" + StubServer.order(id)!!["recordUrl"])!!
        // A WAV file starts with RIFF and its plain header is 44 bytes, so a larger file holds
        // some audio samples.
        assertEquals("RIFF", String(file, 0, 4))
        assertTrue(file.size > 44)
    }

    @Test
    fun routeReportedWhileTripRuns() {
        login()
        // The device stands at the order's start, the same coordinates newOrder sends.
        setLocation(30.2598, 120.1658)
        val id = newOrder(2)
        start<MainActivity>()
        val deal = openDeal(id)
        waitFor("at the start") { deal.status == 2 }
        tap(deal, R.id.action_right_layout)
        waitFor("trip reports") { idleFor(1000); StubServer.routePointCount(id) >= 2 }
        setLocation(30.2685, 120.1330)
        val route = { driver(id)["orderDriverRouteInfo"] as Map<*, *> }
        waitFor("reports from the new position") { idleFor(1000); route()["totalDistance"] as Double > 3 }
        tap(deal, R.id.action_right_layout)
        // Ending the trip clears the order id the app keeps, read through getOrderId; after that,
        // 30 s of idling must add no route point.
        waitFor("reports stopped") { idleFor(1000); getOrderId(context).isEmpty() }
        val points = StubServer.routePointCount(id)
        idleFor(30_000)
        assertEquals(points, StubServer.routePointCount(id))
    }

    @Test
    fun finishedOrderDetailShowsPriceAndRating() {
        login()
        val activity = start<DaijiaDetailActivity>(Intent(context, DaijiaDetailActivity::class.java).putExtra("orderId", "2405010930000001"))
        val view = page(activity, DaijiaDetailFragment::class.java).view!!
        waitFor("detail") { view.text(R.id.real_price_text) == "54" }
        assertEquals("已完成", view.text(R.id.order_status_text))
        assertEquals("师傅开车很稳，准时到达", view.text(R.id.pinglun_content_text))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pingjia_content_layout).visibility)
        click(view.findViewById(R.id.dingdanbianhao_text))
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("2405010930000001", clip.getItemAt(0).text.toString())
    }

    @Test
    fun feeDetailShowsOvertimeWaiting() {
        login()
        val id = newOrder(2)
        // A wait of 15 × 60 = 900 s is stored on the backend; the fee screen shows 5 of its
        // minutes as overtime, priced 5, in a total of 44.
        call(api.orderWait(id, 0, 15 * 60))
        val fee = start<FeiyongShowActivity>(Intent(context, FeiyongShowActivity::class.java).putExtra("orderId", id).putExtra("title", "代驾费用"))
        val view = fee.window.decorView
        waitFor("fees") { view.text(R.id.price_text_chaoshi) == "5" }
        assertEquals("超时等待5分钟", view.text(R.id.chaoshi_dengtai_time_tip_text))
        assertEquals("代驾费用总计：44元", view.text(R.id.feiyong_zongji_text))
        // This text opens XieyiActivity; JijiaguizeActivity is started directly below to check
        // that it shows the title it is given.
        click(view.findViewById(R.id.jijiaguige_text))
        assertEquals(XieyiActivity::class.java.name, shadowOf(fee).nextStartedActivity.component!!.className)
        val rules = start<JijiaguizeActivity>(Intent(context, JijiaguizeActivity::class.java).putExtra("title", "代保养计费规则说明"))
        assertEquals("代保养计费规则说明", rules.window.decorView.text(R.id.title_tip_text))
    }

    @Test
    fun orderListSecondPageAndDelete() {
        login()
        repeat(31) { newOrder() }
        // Built through the controller rather than start, since the pause and resume below need
        // it.
        val screen = Robolectric.buildActivity(OrderListActivity::class.java).setup()
        val activity = screen.get()
        val (open, done) = activity.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
        waitFor("first page") { open.mList.size == 10 }
        val srl = open.view!!.findViewById<SmartRefreshLayout>(R.id.srl)
        srl.autoLoadmore()
        waitFor("second page") { open.mList.size == 20 }
        // Coming back reloads the pages held in one request; loading more goes on after them.
        screen.pause().resume()
        waitFor("reloaded") { open.mList.size == 30 }
        srl.autoLoadmore()
        waitFor("last order") { idleFor(500); open.mList.size >= 31 }
        // Distinct ids and the exact size together prove that the load after the reload neither
        // skipped nor repeated an order.
        assertEquals(31, open.mList.map { it.id }.distinct().size)
        assertEquals(31, open.mList.size)

        // The ViewPager's second page shows the second OrderListFragment, whose finished orders
        // StubServer already holds.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        waitFor("finished orders") { done.mList.size == 3 }
        val first = done.mList[0].id
        rows(done.view!!.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idleFor(100)
        confirm(activity.supportFragmentManager)
        waitFor("deleted") { done.mList.size == 2 }
        assertNull(StubServer.order(first))
    }
}
