/*
 * Exercises the driver account screens against the stub backend: the side drawer logged out and
 * logged in, switching order listening on and off, wallet withdrawal and top-up, reviews, notices
 * and the personal information upload. Each test logs in through AppTest, builds the screen, taps
 * and types into its views, and then checks both what the screens show and what the backend
 * recorded, through StubServer queries or direct API calls. The private helpers find views through
 * fragments: the drawer by its tag, the workbench as a child of MainFragment, and single-fragment
 * pages through page.
 */
package vellanor.hzy.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import hzy.app.networklibrary.basbean.PaySuccessEvent
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.getBindZfbAccount
import hzy.app.networklibrary.view.LayoutPhotoUpload
import hzy.stub.server.StubServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vellanor.hzy.app.login.LoginActivity
import vellanor.hzy.app.main.*
import vellanor.hzy.app.mine.*
import java.io.File

class AccountTest : AppTest() {
    private val api get() = BaseRequestUtil.getHttpApi()
    /**
     * onPaid sets this only while this test object is registered on the bus, which only
     * topUpStaysUnpaid does, so in every other test it stays false.
     */
    private var paid = false

    /** Robolectric's clock starts over in each test; a tap time left by an earlier test would count as a fast click. */
    @Subscribe
    fun onPaid(event: PaySuccessEvent) { paid = true }

    /**
     * Both text overloads and edit look up a view by id under the given root, so an id missing
     * from that root fails the test.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    private fun edit(root: View, id: Int, value: String) = root.findViewById<EditText>(id).setText(value)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * The drawer fragment is found by its class name used as a tag, and the !! checks turn a
     * missing fragment or view into a test failure.
     */
    private fun drawer(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(MineDrawFragment::class.java.name)!!.view!!
    /**
     * single() fails unless exactly one MainFragment is attached, which the workbench lookup below
     * relies on too.
     */
    private fun mainFragment(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
    private fun workbench(main: MainActivity) =
        mainFragment(main).childFragmentManager.fragments.filterIsInstance<MainGongzuotaiBotFragment>().single().view!!

    /**
     * Only for activities that host exactly one support fragment; single() throws otherwise.
     */
    private fun page(a: FragmentActivity) = a.supportFragmentManager.fragments.single().view!!

    private fun rows(a: FragmentActivity, count: Int): RecyclerView {
        val list = page(a).findViewById<RecyclerView>(R.id.recycler_view)
        // Returns only once the adapter reports exactly count items, so callers may ask for
        // positions up to count - 1.
        waitFor("$count rows") { list.adapter!!.itemCount == count }
        return list
    }

    /** Picks an image for a photo slot through the picture picker's intent. */
    private fun pick(a: Activity, slot: View, file: File) {
        click(slot)
        // The picker must have been started for a result with ACTION_PICK; the shadow then hands
        // the file URI back as if the user had chosen it.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun drawerLoggedOutLeadsToLogin() {
        val main = start<MainActivity>()
        val drawer = drawer(main)
        assertEquals("点击登录", text(drawer, R.id.name_text))
        assertEquals(View.GONE, drawer.findViewById<View>(R.id.vip_info_layout).visibility)
        // Logged out, a tap on the user area has to start LoginActivity, and next checks that by
        // class.
        click(drawer.findViewById(R.id.user_info_layout))
        next(main, LoginActivity::class.java)
    }

    @Test
    fun drawerLoggedInShowsDriver() {
        login()
        val main = start<MainActivity>()
        val drawer = drawer(main)
        // The profile arrives asynchronously, so the name is awaited before the other fields are
        // read.
        waitFor("driver") { text(drawer, R.id.name_text) == "张师傅" }
        assertEquals("4.8", text(drawer, R.id.score_text))
        assertEquals("工号:13800000000", text(drawer, R.id.gonghao_text))
        assertEquals(View.VISIBLE, drawer.findViewById<View>(R.id.vip_info_layout).visibility)
        // createdFromResId names the drawable the background was built from, which ties the badge
        // image to the member level shown.
        assertEquals(R.drawable.hy_qt_1, shadowOf(drawer.findViewById<View>(R.id.vip_info_layout).background).createdFromResId)
        assertEquals(listOf("青铜会员", "当前经验60", "升级还需40经验"),
            listOf(R.id.vip_text, R.id.vip_current_text, R.id.vip_next_text).map { text(drawer, it) })
        click(drawer.findViewById(R.id.vip_info_layout))
        // The experience records: the one type-1 record of the seed.
        val records = next(main, QianbaoMingxiActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        // Both the adapter count and the laid-out child count must be 1 before getChildAt(0) can
        // be used.
        waitFor("experience records") { records.adapter?.itemCount == 1 && records.childCount == 1 }
        assertEquals("+10", (records.getChildAt(0).findViewById<TextView>(R.id.content_text)).text.toString())
    }

    @Test
    fun listeningSwitchedOnAndOff() {
        login()
        val main = start<MainActivity>()
        val bench = workbench(main)
        // The tap both updates the backend status and starts TingdanActivity, so the status is
        // read only once that screen has been started.
        click(bench.findViewById(R.id.kaishitingdan))
        waitFor("TingdanActivity") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(1, StubServer.userStatus(1))
        val tingdan = next(main, TingdanActivity::class.java)
        waitFor("listening shown") { text(bench, R.id.kaishitingdan) == "听单中" }
        val time = text(bench, R.id.tingdan_time_text)
        // Three seconds of looper time must change the elapsed listening time shown on the
        // workbench.
        idleFor(3000)
        assertTrue(time != text(bench, R.id.tingdan_time_text))
        click(tingdan.findViewById(R.id.stop_text))
        // The stop tap finishes the screen at once; the backend status and the workbench label
        // change asynchronously, hence the wait.
        assertTrue(tingdan.isFinishing)
        waitFor("listening off") { StubServer.userStatus(1) == 0 && text(bench, R.id.kaishitingdan) == "开始听单" }
    }

    @Test
    fun lowBalanceSwitchesListeningOff() {
        login()
        // Withdrawing 150 of the 200 balance that withdrawal expects leaves 50, and listening is
        // then forced on through the API; starting the app must switch it back off.
        call(api.tixian(1, "150", "张三", "zs@alipay.com", 2))
        call(api.updateUserStatus(1, 1, 0, System.currentTimeMillis()))
        val main = start<MainActivity>()
        waitFor("switched off") { StubServer.userStatus(1) == 0 }
        waitFor("shown off") { text(workbench(main), R.id.kaishitingdan) == "开始听单" }
    }

    @Test
    fun withdrawal() {
        login()
        val wallet = start<QianbaoActivity>()
        // The balance is awaited because the wallet loads it after the screen is shown.
        waitFor("balance") { text(wallet, R.id.money_tip_text) == "¥200" }
        click(wallet.findViewById(R.id.tixian_text))
        val tixian = next(wallet, TiXianActivity::class.java)
        assertEquals("当前账户可提现 200元", text(tixian, R.id.zhanghu_money_tip_text))
        val root = tixian.window.decorView
        // The amount "12." is refused with a toast before any request is sent.
        edit(root, R.id.content_edit, "12.")
        edit(root, R.id.name_edit, "张三")
        edit(root, R.id.account_edit, "zs@alipay.com")
        click(root.findViewById(R.id.confirm_text))
        assertEquals("请输入正确的提现金额", toast())
        edit(root, R.id.content_edit, "50.5")
        // A tap on baocun_tip_text before confirming makes the entered account be stored locally,
        // as the last assertion on getBindZfbAccount shows.
        click(root.findViewById(R.id.baocun_tip_text))
        click(root.findViewById(R.id.confirm_text))
        waitFor("withdrawn") { tixian.isFinishing }
        // 200 - 50.5 = 149.5 on the backend, and after its refresh the wallet shows ¥149.5.
        assertEquals(149.5, StubServer.balance(1), 0.001)
        waitFor("wallet refreshed") { text(wallet, R.id.money_tip_text) == "¥149.5" }
        assertEquals("zs@alipay.com", getBindZfbAccount(context))
    }

    @Test
    fun topUpStaysUnpaid() {
        login()
        // Registering lets onPaid record any PaySuccessEvent posted during the top-up.
        EventBus.getDefault().register(this)
        val wallet = start<QianbaoActivity>()
        click(wallet.findViewById(R.id.confirm_text))
        val pay = next(wallet, ChongzhiActivity::class.java)
        edit(pay.window.decorView, R.id.money_edit, "100")
        click(pay.findViewById(R.id.confirm_text))
        // No payment completes here, so the top-up screen stays open, no PaySuccessEvent arrives
        // and the backend balance stays at exactly 200.
        assertEquals("支付未完成", toast())
        assertFalse(pay.isFinishing || paid)
        assertEquals(200.0, StubServer.balance(1), 0.0)
    }

    @Test
    fun reviewFiguresAndList() {
        login()
        val kehu = start<KehupingjiaActivity>()
        // The counts 0, 0, 1, 1, 1 across the five order_sum columns agree with the average of 4:
        // (3 + 4 + 5) / 3 = 4.
        waitFor("figures") { text(kehu, R.id.pingjia_score_text) == "4" }
        assertEquals(listOf("共3单", "0单", "0单", "1单", "1单", "1单"),
            listOf(R.id.order_num_text, R.id.order_sum_1, R.id.order_sum_2, R.id.order_sum_3, R.id.order_sum_4, R.id.order_sum_5)
                .map { text(kehu, it) })
        click(kehu.findViewById(R.id.chengkepingjia))
        val list = rows(next(kehu, PingjiaListActivity::class.java), 3)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("路线绕了一点", text(row, R.id.title_text_daijia))
        click(row)
        // The row's click starts the detail screen from the list's own activity, with the order id
        // passed as the orderId extra.
        val detail = shadowOf(list.context as Activity).nextStartedActivity
        assertEquals(DaijiaDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("2405032210000003", detail.getStringExtra("orderId"))
    }

    @Test
    fun noticeBarListAndDetail() {
        login()
        val main = start<MainActivity>()
        val bar = mainFragment(main).view!!
        // The notice bar fills asynchronously, so its text is awaited before the tap.
        waitFor("notice bar") { text(bar, R.id.gonggao_text) == "节假日订单较多，请合理安排听单时间。" }
        click(bar.findViewById(R.id.gonggao_info_layout))
        val notices = next(main, NotifyListActivity::class.java)
        val list = rows(notices, 4)
        // The second row, at position 1, opens its detail screen, whose title and content are
        // checked.
        click(list.findViewHolderForAdapterPosition(1)!!.itemView)
        val detail = next(notices, NotifyDetailActivity::class.java)
        assertEquals("计费调整", text(detail, R.id.title_text))
        assertEquals("起步价39元含10公里，超出每公里3元。", text(detail, R.id.content_text))
    }

    @Test
    fun profileUploadChecksThenSendsEachPhoto() {
        login("13900000000")
        // Storage permissions are granted up front so the pickers are not held back by a runtime
        // permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val image = File(context.cacheDir, "photo.png")
        // A tiny 4×4 PNG is written to the cache directory, and every slot picks this one file.
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val act = start<UploadInfoActivity>(Intent(context, UploadInfoActivity::class.java).putExtra("title", "填写个人信息"))
        val v = page(act)
        edit(v, R.id.xingming_text, "孙师傅")
        edit(v, R.id.jiatingzhuzhi_text, "杭州市西湖区")
        edit(v, R.id.lianxidianhua_text, "13900000000")
        click(v.findViewById(R.id.confirm_text))
        // Without an avatar the form is refused on the device, and the backend still reports
        // hasBaseInfo as 0.
        assertEquals("请上传头像", toast())
        assertEquals(0, call(api.userInfo(2)).data.hasBaseInfo)
        pick(act, v.findViewById(R.id.header_view_layout), image)
        for (layout in listOf(R.id.layout_photo_upload, R.id.layout_photo_upload_jsz)) {
            val slots = v.findViewById<LayoutPhotoUpload>(layout)
            // Each LayoutPhotoUpload has two slots, and the tappable view is the first child of
            // each; with the avatar that makes five picks.
            for (i in 0..1) pick(act, (slots.getChildAt(i) as ViewGroup).getChildAt(0), image)
        }
        click(v.findViewById(R.id.confirm_text))
        // Reads every started intent until one targets MainActivity, since the picks may have
        // queued other intents before it.
        waitFor("on to MainActivity") { generateSequence { shadowOf(act).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name } }
        val user = call(api.userInfo(2)).data
        assertEquals(listOf(1, "孙师傅"), listOf(user.hasBaseInfo, user.nickname))
        // Each stored key must name an object the backend received under oss/, one for each picked
        // image.
        for (key in listOf(user.headIcon, user.cardFront, user.cardBack, user.driveCertificateMain, user.driveCertificateVice)) {
            assertNotNull(key, StubServer.upload("oss/$key"))
        }
        // The app also caches hasBaseInfo in the hzy_app preferences, and the check reads that
        // cached value.
        assertEquals(1, context.getSharedPreferences("hzy_app", Context.MODE_PRIVATE).getInt("hasBaseInfo", 0))
    }

    @Test
    fun authenticatedProfileIsLocked() {
        login()
        // An authentication status of 1 locks the profile against edits.
        StubServer.setAuthentication(1, 1)
        val act = start<UploadInfoActivity>(Intent(context, UploadInfoActivity::class.java).putExtra("title", "个人信息"))
        val v = page(act)
        waitFor("profile") { text(v, R.id.xingming_text) == "张师傅" }
        assertFalse(v.findViewById<View>(R.id.xingming_text).isEnabled)
        click(v.findViewById(R.id.header_view_layout))
        assertEquals("信息已审核通过，不可修改", toast())
        click((v.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload).getChildAt(0) as ViewGroup).getChildAt(0))
        // A locked photo slot starts no picker.
        assertNull(shadowOf(act).nextStartedActivity)
    }
}
