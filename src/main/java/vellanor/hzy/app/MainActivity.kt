/*
 * Runs the main screen: a drawer holding MineDrawFragment, a pager holding MainFragment, and a
 * header icon that opens the drawer. Its EventBus subscribers all run on the main thread and
 * handle location refreshes, head-icon changes, recording flags, drawer closing and route
 * refreshes. Location fixes are uploaded with six-decimal coordinates. While a stored order id
 * exists, a TimerUtil calls requestData, which checks the order status and either posts the
 * current position as a route point or clears the order id and stops the timer. Finished WAV
 * recordings are uploaded to OSS and linked to recordOrderId only while isRequestRecord is set.
 */
package vellanor.hzy.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig

import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.main.MainFragment
import vellanor.hzy.app.main.OrderDealFragment
import vellanor.hzy.app.mine.MineDrawFragment
import vellanor.hzy.app.util.isNoLoginToLogin

import hyz.app.gaodemaplibrary.GaodeUtil

import hzy.app.jpushlibrary.jpush.JPushBean
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.basbean.UpgradeInfoBean
import hzy.app.networklibrary.basbean.XieyiBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BasePermission
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.download.UpdateAppUtil
import hzy.app.networklibrary.util.AppManager
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.FileUtils
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.PermissionUtil
import hzy.app.networklibrary.util.RefreshLocation
import hzy.app.networklibrary.util.RefreshLocation2
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.TimerUtil
import hzy.app.networklibrary.util.getCityLocation
import hzy.app.networklibrary.util.getLatitude
import hzy.app.networklibrary.util.getLongitude
import hzy.app.networklibrary.util.getOrderId
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.setOrderId
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.util.image.StorageUtils2
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.NoSlideViewPager
import hzy.app.networklibrary.view.xtablayout.XTabLayout
import hzy.app.osslibrary.OSSUploadProgressCallback
import hzy.app.osslibrary.OSSUploadUtil

import java.io.File
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppBaseActivity() {

    companion object {
        /**
         * Starts MainActivity from the given activity; only when isRecreate is true does the
         * caller swap its transition for start_anim/out_anim.
         */
        fun newInstance(mContext: BaseActivity, isRecreate: Boolean = false) {
            mContext.startActivity(Intent(mContext, MainActivity::class.java))
            if (isRecreate) {
                mContext.overridePendingTransition(R.anim.start_anim, R.anim.out_anim)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getEmptyLayout(): View {
        return findViewById(R.id.root_layout)
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast, since the elapsed time is far above 2000 ms.
     */
    private var exitTime = 0L
    /**
     * Pages handed to FragmentAdapter; initViewpager clears the list before refilling it, so
     * calling it again does not duplicate pages.
     */
    private val mList = ArrayList<BaseFragment>()
    private lateinit var mAdapter: FragmentAdapter
    private lateinit var mTabFragment1: MainFragment
    private var gaodeUtil: GaodeUtil? = null
    /**
     * Created lazily by the first requestLocation call; later calls restart this same client
     * instead of building a new one.
     */
    private var mLocationClientGaode: AMapLocationClient? = null
    private var mLocationListenerGaode: AMapLocationListener? = null

    /**
     * Null until initView builds it, which is why every use goes through ?.; each tick of the
     * timer calls requestData.
     */
    private var timeRouteUtil: TimerUtil? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshLocation2) {
        // Drops the label views handed over by an earlier RefreshLocation request, so later
        // location results no longer write into them.
        addressTipText = null
        addressTipTextCity = null
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshLocation) {
        // A latitude of exactly 0.0 marks a request for a fix: the label views are stored and
        // location starts. Any other value is a result, for example latitude 30.25: the position
        // is uploaded and written into whichever labels were stored earlier.
        if (event.latitude == 0.0) {
            this.addressTipText = event.addressTipText
            this.addressTipTextCity = event.addressTipTextCity
            requestLocation()
        } else {
            // The city sent comes from the stored location value, not from the event.
            requestUploadLocation(event.longitude, event.latitude, getCityLocation(getMContext()))
            addressTipText?.text = event.addressDesc
            addressTipTextCity?.text = event.addressCity
        }
    }

    private fun requestUploadLocation(jingdu: Double, weidu: Double, city: String) {
        // Nothing is sent unless the user is logged in.
        if (!getMContext().isLoginOnly()) {
            return
        }
        // Locale.US forces '.' as the separator whatever the device locale is, and the pattern
        // keeps six decimals, so 120.12345678 becomes "120.123457".
        val format = DecimalFormat("#.000000", DecimalFormatSymbols(Locale.US))
        // Latitude is passed before longitude, and the same city string fills all three city
        // arguments. Both the success and the error callbacks ignore the response.
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateLocation(
            getUserId(getMContext()),
            format.format(weidu),
            format.format(jingdu),
            city,
            city,
            city
        ), getMContext(), this, object : HttpObserver<String>(getMContext()) {
            override fun next(t: BaseResponse<String>) {
            }

            override fun error(errorInfo: String?) {
            }
        })
    }

    private var addressTipText: TextView? = null
    private var addressTipTextCity: TextView? = null

    /**
     * Needs gaodeUtil and mLocationListenerGaode to be set first. If gaodeUtil is still null, no
     * client is created and the next call tries again.
     */
    private fun requestLocation() {
        if (mLocationClientGaode == null) {
            mLocationClientGaode = gaodeUtil?.initLocation(mLocationListenerGaode)
        } else {
            mLocationClientGaode?.startLocation()
        }
    }

    /**
     * Posted with headIcon set to an image path, or left null/empty to fall back to the default
     * avatar.
     */
    class RefreshHeadIconEvent {
        var headIcon: String? = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshHeadIconEvent) {
        if (event.headIcon.isNullOrEmpty()) {
            findViewById<HeaderWithViewLayout>(R.id.header_view_layout).setHeadIcon(R.drawable.yhtx)
        } else {
            findViewById<HeaderWithViewLayout>(R.id.header_view_layout).setHeadIcon(event.headIcon)
        }
    }

    /**
     * Asks for audio and storage permissions together and starts the shared RecordManager only
     * from the grant callback. Both denial paths show the same settings dialog.
     */
    private fun startRecord() {
        StringUtil.requestPermissions(
            getMContext(),
            object : BasePermission {
                override fun grantPermission(name: String) {
                    RecordManager.getInstance().start()
                }

                override fun deniedAskPermission(name: String) {
                    PermissionUtil.showPermissionDialog(
                        getMContext(),
                        "需要访问 \"录音权限和读写文件存储权限\", 请到 \"应用信息 -> 权限\" 中设置！"
                    )
                }

                override fun deniedNoAskPermission(name: String) {
                    PermissionUtil.showPermissionDialog(
                        getMContext(),
                        "需要访问 \"录音权限和读写文件存储权限\", 请到 \"应用信息 -> 权限\" 中设置！"
                    )
                }
            },
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun pauseRecord() {
        RecordManager.getInstance().pause()
    }

    private fun resumeRecord() {
        RecordManager.getInstance().resume()
    }

    private fun stopRecord() {
        RecordManager.getInstance().stop()
    }


    /**
     * Names the order a finished recording belongs to. isRequest decides whether the next
     * recording result is uploaded and linked.
     */
    class RecordOrderEvent {
        var orderId: String = ""
        var isRequest: Boolean = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RecordOrderEvent) {
        recordOrderId = event.orderId
        isRequestRecord = event.isRequest
    }

    /**
     * Must run before any recording starts: it sets WAV output, writes files into the
     * "audio-cache" folder of the app cache, and installs the result listener.
     */
    private fun initRecord() {
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.WAV)
        RecordManager.getInstance()
            .changeRecordDir(StorageUtils2.getIndividualCacheDirectory(getMContext(), "audio-cache").absolutePath)
        RecordManager.getInstance().setRecordResultListener(RecordResultListener(this))
    }
    /**
     * Holds the activity only weakly, so the RecordManager singleton does not keep a finished
     * activity alive. A result is dropped when the activity is gone or the file is null.
     */
    private class RecordResultListener(activity: MainActivity) :
        com.zlw.main.recorderlib.recorder.listener.RecordResultListener {
        private val weakReference = WeakReference(activity)
        override fun onResult(result: File?) {
            val activity = weakReference.get()
            if (activity != null && result != null) {
                LogUtil.show("setRecordResultListenerresult:${result.absolutePath}", "RecordManager")
                // The flag is read when the result arrives, not when recording started.
                if (activity.isRequestRecord) {
                    activity.requestRecordOrder(result.absolutePath)
                }
            }
        }
    }

    /**
     * Empty means there is no order to link. It is cleared, together with isRequestRecord, after a
     * successful recordOrder call.
     */
    internal var recordOrderId = ""
    /**
     * Checks that the file exists, uploads it to Constant.DIR_AUDIO, then sends the returned file
     * name as the recording URL for recordOrderId.
     */
    private fun requestRecordOrder(localPath: String) {
        if (!FileUtils.isFileExists(localPath)) {
            showToast(getMContext(), "录音文件不存在")
            return
        }
        OSSUploadUtil.uploadOss(getMContext(), localPath, Constant.DIR_AUDIO, object : OSSUploadProgressCallback {
            override fun onUploading(current: Int, currentSize: String, totalSize: String) {
            }

            override fun onSuccess(fileName: String, filePath: String) {
                LogUtil.show("fileName:${fileName}========filePath:${filePath}", "recordManager")
                val url = fileName
                // If the order id was cleared while the upload ran, the file stays uploaded but is
                // not linked to any order.
                if (recordOrderId.isNotEmpty() && url.isNotEmpty()) {
                    BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().recordOrder(recordOrderId, url),
                        getMContext(), this@MainActivity, object :HttpObserver<String>(getMContext()){
                            override fun error(errorInfo: String?) {
                            }

                            override fun next(t: BaseResponse<String>) {
                                // Resetting both fields stops later recordings from being linked
                                // to the same order.
                                recordOrderId = ""
                                isRequestRecord = false
                            }
                        })
                }
            }

            override fun onFail() {
                // Wrapped in runOnUiThread so the toast is shown on the main thread, whatever
                // thread the upload callback arrives on.
                getMContext().runOnUiThread {
                    showToast(getMContext(), "上传录音失败")
                }
            }
        })
    }
    
    /**
     * The order matters: the recorder is set up first, and gaodeUtil and its listener are assigned
     * before requestLocation needs them. Then the layout is configured, the drawer fragment
     * committed, the upgrade check sent, the launch intent read and the pager built.
     */
    override fun initView() {
        initRecord()
        timeRouteUtil = TimerUtil(object : TimerUtil.TimerListener {
            override fun periodTime() {
                requestData()
            }
        })
        gaodeUtil = GaodeUtil()
        mLocationListenerGaode = GaodeUtil.LocationListener(this)
        requestLocation()
        AppUtil.setFullScreenAndMarginImmersion(
            immersionBar(),
            getMContext(),
            findViewById(R.id.view_temp),
            true,
            true,
            R.color.white,
            false
        )
        // Keeps the window from resizing or panning when the keyboard opens.
        getMContext().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // The drawer takes three quarters of the screen width, for example 810 px on a 1080 px
        // wide display; -1 is passed as the height.
        viewSetLayoutParamsWh(findViewById(R.id.navigation_view), AppUtil.getDisplayW() * 3 / 4, -1)

        val fragment = MineDrawFragment.newInstance()
        // Commits right away and does not throw if the activity state is already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, MineDrawFragment::class.java.name)
            .commitNowAllowingStateLoss()

        findViewById<HeaderWithViewLayout>(R.id.header_view_layout).setHeadIcon(R.drawable.yhtx)
        findViewById<HeaderWithViewLayout>(R.id.header_view_layout).setOnClickListener {
            // Ignores rapid repeated taps so the drawer is not opened several times.
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            findViewById<DrawerLayout>(R.id.draw_layout).openDrawer(findViewById<NavigationView>(R.id.navigation_view))
        }

        // Every callback only logs the drawer's state and slide offset under the "drawer" tag.
        findViewById<DrawerLayout>(R.id.draw_layout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                LogUtil.show("===onDrawerStateChanged===newState:${newState}", "drawer")
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                LogUtil.show("===onDrawerSlide=====slideOffset:${slideOffset}", "drawer")
            }

            override fun onDrawerClosed(drawerView: View) {
                LogUtil.show("===onDrawerClosed=====", "drawer")
            }

            override fun onDrawerOpened(drawerView: View) {
                LogUtil.show("===onDrawerOpened=====", "drawer")
            }
        })

        findViewById<FrameLayout>(R.id.notify_layout).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
        }
        requestUpgrade()
        initData()
        initViewpager()
    }

    /**
     * When the running activity is reused, the new intent gets the same handling initData gives
     * the launching intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.show("====onNewIntent=========", "scheme")
        getSchemeData(intent)
        jPush(intent)
    }

    private fun initData() {
        //极光推送点击进入
        jPush(intent)

        //查看是否是从Scheme方式启动
        getSchemeData(intent)
    }

    private fun jPush(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (intent.hasExtra("action")) {
            //极光推送点击进入
            val jPushBean = intent.getSerializableExtra("action")
            if (jPushBean is JPushBean) {
                val type = jPushBean.type
            }
        }
        if (intent.hasExtra("actionmessage")) {
            //极光推送点击进入
            val conversationId: String = intent.getStringExtra("actionmessage")
            val messageType = intent.getStringExtra("actionmessagetype")
            if (conversationId.startsWith("-")) {
            }
        }
    }

    /**
     * Logs each part of a launch URI. Path segments are joined with "+++", so "/a/b" is logged as
     * "a+++b".
     */
    private fun getSchemeData(intent: Intent?) {
        if (intent == null) {
            return
        }
        val uri = intent.data
        if (uri != null) {
            /*完整的url信息*/
            val url = uri.toString()
            LogUtil.show("完整的url信息${url}", "scheme")
            /*scheme部分*/
            val scheme = uri.scheme
            LogUtil.show("scheme部分${scheme}", "scheme")
            /*host部分*/
            val host = uri.host
            LogUtil.show("host部分${host}", "scheme")
            /*port部分*/
            val port = uri.port
            LogUtil.show("port部分${port}", "scheme")
            /*authority部分*/
            val authority = uri.authority
            LogUtil.show("authority部分${authority}", "scheme")
            /*访问路径*/
            val path = uri.path
            LogUtil.show("访问路径${path}", "scheme")
            /*访问路径*/
            var pathSegments = ""
            uri.pathSegments?.let {
                for (paths in it) {
                    if (pathSegments.isEmpty()) {
                        pathSegments = paths
                    } else {
                        pathSegments += ("+++" + paths)
                    }
                }
            }
            LogUtil.show("访问路径pathSegments    $pathSegments", "scheme")
            /*Query部分*/
            val query = uri.query
            LogUtil.show("Query部分    $query", "scheme")

            /*获取指定参数值*/
            val id = uri.getQueryParameter("id")
            val type = uri.getQueryParameter("type")

            // Only when both the id and type query parameters are present. Type "0" or "1" parses
            // id as an Int, and a non-numeric id such as "x" is caught and printed. Any other type
            // is ignored.
            if (!id.isNullOrEmpty()) {
                if (!type.isNullOrEmpty()) {
                    LogUtil.show("获取指定参数值id    $id", "scheme")
                    LogUtil.show("获取指定参数值type    $type", "scheme")
                    when (type) {
                        "0" -> {
                            try {
                                val index = id.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        "1" -> {
                            try {
                                val index = id.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the periodic order checks once the activity is destroyed.
        timeRouteUtil?.cancelTime()
    }

    /**
     * With a stored order id, the timer is stopped and one check runs at once. The timer restarts
     * only when the route upload in requestOrderRoute succeeds. Without an id, the timer is just
     * stopped.
     */
    class RefreshOrderRouteEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshOrderRouteEvent) {
        if (getOrderId(getMContext()).isNotEmpty()) {
            timeRouteUtil?.cancelTime()
            requestData()
        } else {
            timeRouteUtil?.cancelTime()
        }
    }

    /**
     * 10 000 ms, used for both timer arguments.
     */
    private val requestDuration = 10 * 1000L
    /**
     * Fetches the stored order. Any status other than STATUS_XINGCHENGJINXINGZHONG clears the
     * stored id and stops the timer; that status triggers a route upload. Null data and errors
     * leave the timer as it was.
     */
    private fun requestData() {
        if (getOrderId(getMContext()).isNotEmpty()) {
            BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().orderInfo(getOrderId(getMContext())), getMContext(), this, object : HttpObserver<OrderInfoBean>(getMContext()) {
                override fun next(t: BaseResponse<OrderInfoBean>) {
                    t.data?.let {
                        if (it.status != OrderDealFragment.STATUS_XINGCHENGJINXINGZHONG) {
                            setOrderId(getMContext(), "")
                            timeRouteUtil?.cancelTime()
                        } else {
                            requestOrderRoute()
                        }
                    }
                }

                override fun error(errorInfo: String?) {
                }
            })
        } else {
            timeRouteUtil?.cancelTime()
        }
    }

    /**
     * Checks the id again because it may have been cleared since requestData ran. It then sends
     * the stored latitude, longitude and city for the order, with 0 as the last argument.
     */
    private fun requestOrderRoute() {
        if (getOrderId(getMContext()).isEmpty()) {
            timeRouteUtil?.cancelTime()
            return
        }
        val format = DecimalFormat("#.000000", DecimalFormatSymbols(Locale.US))
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().routeOrder(
            getOrderId(getMContext()),
            getUserId(getMContext()),
            format.format(getLatitude(getMContext())),
            format.format(getLongitude(getMContext())),
            getCityLocation(getMContext()),
            0
        ), getMContext(), this, object : HttpObserver<String>(getMContext()) {
            override fun next(t: BaseResponse<String>) {
                // Each successful upload restarts the timer, which keeps the route reporting going
                // for as long as the order stays in that status.
                timeRouteUtil?.startTimer(getMContext(), requestDuration, requestDuration)
            }

            override fun error(errorInfo: String?) {
            }
        })
    }

    /**
     * Whenever the screen comes back with a stored order id, the timer is cancelled and started
     * again, so the schedule begins afresh from requestDuration.
     */
    override fun onResume() {
        super.onResume()
        loginIM()
        LogUtil.show("mContext.getOrderId():${getOrderId(getMContext())}", "orderRoute")
        if (getOrderId(getMContext()).isNotEmpty()) {
            timeRouteUtil?.cancelTime()
            timeRouteUtil?.startTimer(getMContext(), requestDuration, requestDuration)
        }
    }

    private fun addIMListener() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the other activities tracked by AppManager are finished
        // before this one's base creation work.
        AppManager.finishAllActivity()
        super.onCreate(savedInstanceState)
    }

    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
    }

    private fun fabuAction() {
        if (!isNoLoginToLogin(getMContext())) {
            return
        }
    }

    /**
     * Closes the drawer only if it is open; otherwise the event has no effect.
     */
    class CloseDrawerEvent

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: CloseDrawerEvent) {
        if (findViewById<DrawerLayout>(R.id.draw_layout)
                .isDrawerOpen(findViewById<NavigationView>(R.id.navigation_view))
        ) {
            findViewById<DrawerLayout>(R.id.draw_layout)
                .closeDrawer(findViewById<NavigationView>(R.id.navigation_view))
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it takes two presses within 2000 ms to exit: a
     * press at 10 000 ms shows the toast, and a second press at 11 500 ms (1 500 elapsed) exits,
     * while one at 13 000 ms only shows the toast again.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.draw_layout)
                .isDrawerOpen(findViewById<NavigationView>(R.id.navigation_view))
        ) {
            findViewById<DrawerLayout>(R.id.draw_layout)
                .closeDrawer(findViewById<NavigationView>(R.id.navigation_view))
        } else {
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast(this, "再次点击退出${getString(R.string.app_name)}")
                exitTime = System.currentTimeMillis()
                return
            }
            super.onBackPressed()
        }
    }

    /**
     * Set by RecordOrderEvent and read by RecordResultListener when a recording finishes.
     */
    private var isRequestRecord = false

    private fun loginIM() {
    }

    /**
     * Returns null unless the text is non-empty, starts with "{" and parses as UpgradeInfoBean. A
     * parse error is printed and also gives null.
     */
    private fun getUpgradeExt(json: String?): UpgradeInfoBean? {
        if (!json.isNullOrEmpty()) {
            if (json.startsWith("{")) {
                try {
                    return Gson().fromJson(json, object : TypeToken<UpgradeInfoBean>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    // The upgrade info is delivered as JSON in the content of agreement -10
    private fun requestUpgrade() {
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().getXieyi(-10),
            getMContext(),
            this,
            object : HttpObserver<XieyiBean>(getMContext()) {
                // nextInfoCommon runs before the content is read. A parsed upgrade is handed to
                // UpdateAppUtil.checkAndroidO, and the return then ends next.
                override fun next(t: BaseResponse<XieyiBean>) {
                    BaseRequestUtil.nextInfoCommon(getMContext(), this@MainActivity, null, 1)
                    t.data?.let {
                        if (!it.content.isNullOrEmpty()) {
                            try {
                                getUpgradeExt(it.content)?.let { json ->
                                    UpdateAppUtil.checkAndroidO(
                                        getMContext(),
                                        json
                                    )
                                    return
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                override fun error(errorInfo: String?) {
                    // Passes the error to the shared handler with the same flag value 1 used on
                    // success.
                    BaseRequestUtil.errorInfoCommon(
                        getMContext(),
                        this@MainActivity,
                        errorInfo,
                        null,
                        1,
                        false
                    )
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request code 10012 runs the upgrade check again.
            if (requestCode == 10012) {
                requestUpgrade()
            }
        }
    }

    /**
     * Builds a single-page pager. offscreenPageLimit equals the page count (1 here), so every page
     * stays loaded. The tab layout is set to fixed mode and bound to the pager.
     */
    private fun initViewpager() {
        mList.clear()

        mTabFragment1 = MainFragment.newInstance()
        mList.add(mTabFragment1)

        findViewById<NoSlideViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(getSupportFragmentManager(), mList)
        findViewById<NoSlideViewPager>(R.id.viewpager).setAdapter(mAdapter)

        findViewById<XTabLayout>(R.id.tab_layout).setTabMode(XTabLayout.MODE_FIXED)
        findViewById<XTabLayout>(R.id.tab_layout)
            .setupWithViewPager(findViewById<NoSlideViewPager>(R.id.viewpager))
    }
}
