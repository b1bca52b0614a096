/*
 * Hosts a driver home screen: an AMap map inside a collapsing app bar, above a single child
 * fragment that the entry type picks, with driver markers, start and end markers, route drawing
 * and a pending-order card. Three loops feed it. Camera moves reload nearby drivers through
 * requestDataList. Timed RefreshLocation events move the location marker and start reverse
 * geocoding, then a POI search, then a SearchAddressEvent. A 10 s timer polls pushed orders, which
 * fill the order card and its countdown timer. Setup waits until the fragment is visible, and
 * MapView lifecycle calls are forwarded only after isInitRoot reports the root as built.
 */
package vellanor.hzy.app.main

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.Animation
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapNaviPath
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.navi.view.RouteOverLay
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.github.florent37.viewanimator.ViewAnimator
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import vellanor.hzy.app.R

import hyz.app.gaodemaplibrary.StrategyBean
import hyz.app.gaodemaplibrary.map.DrivingNaviRouteOverlay
import hyz.app.gaodemaplibrary.map.DrivingRouteOverlay
import hyz.app.gaodemaplibrary.map.MapNaviListener

import hzy.app.jpushlibrary.jpush.PushEvent
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderPushInfoBean
import hzy.app.networklibrary.bean.SimpleNotifyInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.AudioVibratorUtils
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.RefreshLocation
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.TimerUtil
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.getCityLocation
import hzy.app.networklibrary.util.getLatitude
import hzy.app.networklibrary.util.getLongitude
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.viewSetLayoutParamsMarginLinear
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.view.MyToolbar
import hzy.app.networklibrary.view.NoSlideViewPager
import hzy.app.networklibrary.view.TextViewApp

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragment() {

    /**
     * Push id read from the arguments and handed to OrderDealFragment in ENTRY_TYPE_ORDER_DEAL
     * mode.
     */
    private var orderPushId = 0//推单id
    /**
     * One of the ENTRY_TYPE_ constants. It picks the child fragment and the app bar height,
     * decides whether driver markers are drawn, and decides how the start and end markers frame
     * the camera.
     */
    private var entryType :Int = 0
    private var orderId = ""
    /**
     * 6000 ms, passed as both timer arguments for the auto-location timer in showLocation and
     * again after each map drag.
     */
    private val requestLocationDuration = 6*1000L
    /**
     * One-shot flag set by the relocate button and by showLocation. The next RefreshLocation event
     * with a nonzero latitude consumes it and recenters the camera at zoom 16.
     */
    private var isRetryLocation = false
    private lateinit var mAdapterFragment: FragmentAdapter
    /**
     * Holds at most one fragment, built in initViewpager. Location, geocoding and navigation
     * callbacks read index 0 after checking isNotEmpty.
     */
    private val mListFragment: ArrayList<BaseFragment> = arrayListOf()

    override fun getEmptyLayout(): View = mView!!.findViewById<LinearLayout>(R.id.root_layout)

    companion object{

        // Entry modes 0, 1 and 2. Each maps to exactly one child fragment in initViewpager.
        const val ENTRY_TYPE_NORMAL = 0
        const val ENTRY_TYPE_ORDER_DETAIL = 1
        const val ENTRY_TYPE_ORDER_DEAL = 2

        // Packs the three values into the arguments so they survive recreation. The defaults give
        // the normal screen with no order.
        fun newInstance(entryType:Int= ENTRY_TYPE_NORMAL,orderId:String="",orderPushId:Int=0): MainFragment {
            val fragment = MainFragment()
            val bundle =  Bundle()
            bundle.putInt("entryType",entryType)
            bundle.putString("orderId",orderId)
            bundle.putInt("orderPushId",orderPushId)
            fragment.arguments=bundle
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An instance made without newInstance keeps entryType 0, which is ENTRY_TYPE_NORMAL.
        arguments?.let {
            entryType = it.getInt("entryType")
            orderPushId = it.getInt("orderPushId")
            orderId = it.getString("orderId")
        }
    }

    /**
     * Kept so that initView, which may run later when the fragment first becomes visible, can hand
     * the same bundle to MapView.onCreate.
     */
    private var savedInstanceState: Bundle? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        super.onCreateView(inflater, container, savedInstanceState)

        this.savedInstanceState = savedInstanceState

        // Root setup is lazy. If the fragment is not visible yet, setUserVisibleHint builds the
        // root the first time it is shown.
        if (isUserVisible()) {
            initRootLayout()
        }

        return mView

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


        // Visibility hints can arrive before the view exists. Nothing is built then, and
        // onCreateView covers that case instead.
        if (!isInitView()) {
            return
        }

        if (isUserVisible()) {
            // isInitRoot keeps the root from being built twice when visibility toggles.
            if (!isInitRoot()) {
                initRootLayout()
            }
        }
    }

    /**
     * Lets the app bar be resized from outside. The map stays 12 dp taller than the bar, the same
     * sizing initView applies.
     */
    fun viewSetAppbarHeight(appBarHeight: Int){
        mView!!.findViewById<AppBarLayout>(R.id.appBarLayout).viewSetLayoutParamsWh(-1, appBarHeight)
        mView!!.findViewById<MapView>(R.id.mapview).viewSetLayoutParamsWh(-1, appBarHeight+StringUtil.dp2px(12f))
    }

    /**
     * Tracks the app bar state so the offset listener acts only on collapse and expand
     * transitions, not on every scrolled pixel.
     */
    private var isExpand = true
    override fun initView(mView: View) {

        // Each tick marks the next location fix as automatic and posts a RefreshLocation.
        // eventInfo(RefreshLocation) then recenters the camera unless the first child disallows
        // geolocation.
        timerUtilLocation = TimerUtil(object :TimerUtil.TimerListener{
            override fun periodTime() {
                isAutoLocation = true
                EventBusUtil.post(RefreshLocation())
            }
        })

        // Each tick adds 10 to timeDurationRequest, matching the 10 s requestDuration, so the
        // counter grows in seconds. It then re-polls the first page of pushed orders.
        timerUtilRequest = TimerUtil(object :TimerUtil.TimerListener{
            override fun periodTime() {
                timeDurationRequest += 10
                requestDataPush(true)
            }
        })

        // Countdown loop for the shown order card. While timeDurationRequest is below the order's
        // countDown, it posts RefreshPushOrderListEvent, which this fragment also receives and
        // answers with requestDataPush. Once the count is reached, the timer stops itself and
        // zeroes the counter. Example: with countDown 30, three 10 s request ticks bring the
        // counter to 30 and the next countdown tick stops it.
        timeUtilDaojishi = TimerUtil(object :TimerUtil.TimerListener{
            override fun periodTime() {
                if(pushInfo!=null){
                    if(timeDurationRequest>=pushInfo!!.countDown){
                        timeUtilDaojishi!!.cancelTime()
                        timeDurationRequest =  0
                    }else{
                        EventBus.getDefault().post(TingdanActivity.RefreshPushOrderListEvent())
                    }
                }
            }
        })

        // Must run before initMap reads the map from this MapView, since AMap's MapView needs
        // onCreate first.
        mView.findViewById<MapView>(R.id.mapview).onCreate(savedInstanceState)

        // A top margin equal to the status bar height keeps the content below the status bar.
        mView.findViewById<View>(R.id.view_temp).viewSetLayoutParamsMarginLinear(0, AppUtil.getStatusHeight(mContext!!), 0, 0)

        mView.findViewById<MyToolbar>(R.id.toolbar).viewSetLayoutParamsWh(-1, StringUtil.dp2px(72F))


        // Normal mode gives screen height plus status bar minus 240 dp. Example at 3 px per dp,
        // with a 2000 px screen and a 75 px status bar: 2000 + 75 - 720 = 1355 px.
        var appBarHeight = AppUtil.getDisplayH() +  AppUtil.getStatusHeight(mContext!!) - StringUtil.dp2px(240F)
        if (isOrderDetail()) {//订单详情
                mView.findViewById<LinearLayout>(R.id.gonggao_layout).visibility = View.GONE
                mView.findViewById<MyToolbar>(R.id.toolbar).viewSetLayoutParamsWh(-1, StringUtil.dp2px(32F))
                mView.findViewById<ImageButton>(R.id.chongxindingwei_address).visibility = View.GONE
                // Order detail gives three fifths of the screen minus 52 dp. At 2000 px and 3 px
                // per dp: (2000 - 156) * 3 / 5 = 1106 px after integer division.
                appBarHeight = (AppUtil.getDisplayH()-StringUtil.dp2px(48F+4F))*3 / 5
        }


        // Order deal keeps the 72 dp toolbar but deducts 296 dp instead of 240, so the bar is 56
        // dp shorter than in normal mode.
        if (isOrderDeal()) {//订单中处理
            mView.findViewById<LinearLayout>(R.id.gonggao_layout).visibility = View.GONE
            appBarHeight = AppUtil.getDisplayH() +  AppUtil.getStatusHeight(mContext!!) - StringUtil.dp2px(296F)
        }

        // The notice bar opens the notice list. isFastClick drops rapid repeat taps.
        mView.findViewById<LinearLayout>(R.id.gonggao_info_layout).setOnClickListener {
            if (AppUtil.isFastClick()) {//快速点击
                return@setOnClickListener
            }

            NotifyListActivity.newInstance(mContext!!)

        }



        mView.findViewById<AppBarLayout>(R.id.appBarLayout).viewSetLayoutParamsWh(-1, appBarHeight)
        // The MapView is 12 dp taller than the app bar in every mode.
        mView.findViewById<MapView>(R.id.mapview).viewSetLayoutParamsWh(-1, appBarHeight+StringUtil.dp2px(12f))

        mView.findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout: AppBarLayout?, verticalOffset: Int ->
                LogUtil.show(
                    "=======verticalOffset=====" + verticalOffset + "======\n" +
                            "Math.abs(verticalOffset * 1F) / appBarLayout.totalScrollRange:" + Math.abs(verticalOffset * 1F) / layout!!.totalScrollRange,
                    "offset"
                )

                // The bar counts as collapsed once |verticalOffset| reaches totalScrollRange. The
                // isExpand checks make each branch run once per transition.
                if (layout.totalScrollRange - Math.abs(verticalOffset) <= 0) {//完全折叠
                    if(!isExpand)return@OnOffsetChangedListener
                        isExpand = false
                    LogUtil.show("完全折叠", "expand")

                } else {//展开
                    if(isExpand)return@OnOffsetChangedListener
                        isExpand = true
                    LogUtil.show("展开", "expand")

                }
            })


        ViewUtil.initCoordinatorRecycler(
            mView.findViewById<SmartRefreshLayout>(R.id.srl),
            mView.findViewById<AppBarLayout>(R.id.appBarLayout),
            false,
            false
        )


        // The refresh tip button and pull-to-refresh both go through requestData.
        mView.findViewById<ImageButton>(R.id.refresh_tip_img).setOnClickListener {
            requestData()
        }


        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener { refreshLayout: RefreshLayout? ->
            requestData()
        }



        initMap()


    }

    /**
     * isRunning is true from animation start to stop. refreshTipAnimator resets it before
     * restarting.
     */
    private var isRunning = false
    private var animator: ViewAnimator? = null

    /**
     * Spins the view one full turn from its current angle over 2000 ms, decelerating. Any earlier
     * animation is cancelled first, so turns do not stack.
     */
    internal fun refreshTipAnimator(view:View) {
        isRunning = false
        animator?.cancel()
        animator = ViewAnimator.animate(view)
            .rotation(view.rotation, view.rotation + 360f)
            .decelerate()
            .onStart { isRunning = true }
            .onStop { isRunning = false }
            .duration(2000)
            .start()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_main
    }

    /**
     * Builds the child pager, refreshes the children and starts the pushed-order poll. Each poll
     * response then restarts the 10 s request timer.
     */
    override fun initData() {

        initViewpager()
        requestData()
        requestDataPush()
    }

    /**
     * Shows the first notice's content in the notice bar. The bar is hidden when the user is not
     * logged in, when the list is empty, when the first item's content is null or empty, and on
     * error.
     */
    private fun requestSimpleNotify(){

        if(!mContext!!.isLoginOnly()){
            mView!!.findViewById<LinearLayout>(R.id.gonggao_info_layout).visibility = View.GONE
            return
        }

        BaseRequestUtil.requestApiList(BaseRequestUtil.getHttpApi().simpleNotifyList(),mContext!!,this@MainFragment,object : HttpObserver<Any>(mContext!!){
            override fun next(t: BaseResponse<Any>) {

                val list:List<SimpleNotifyInfoBean>? = t.data as List<SimpleNotifyInfoBean>?
                if(list!=null && !list.isEmpty()){
                    // Only the first notice is ever displayed.
                    val data:SimpleNotifyInfoBean = list[0]


                    if(data.content.isNullOrEmpty()){
                        mView!!.findViewById<LinearLayout>(R.id.gonggao_info_layout).visibility = View.GONE
                    }else{
                        mView!!.findViewById<LinearLayout>(R.id.gonggao_info_layout).visibility = View.VISIBLE
                        mView!!.findViewById<TextViewApp>(R.id.gonggao_text).text  = data.content
                    }


                }else{
                    mView!!.findViewById<LinearLayout>(R.id.gonggao_info_layout).visibility = View.GONE
                }


            }

            override fun error(errorInfo: String?) {
                mView!!.findViewById<LinearLayout>(R.id.gonggao_info_layout).visibility = View.GONE

            }

        })
    }

    /**
     * Creates exactly one child for the three known entry types. Any other value leaves the list
     * empty, so the pager has no pages and the index-0 lookups elsewhere are skipped.
     */
    private fun initViewpager() {

        mListFragment.clear()

        if (entryType== ENTRY_TYPE_NORMAL) {
            val fragment = MainGongzuotaiBotFragment.newInstance()
            mListFragment.add(fragment)
        }else if (entryType== ENTRY_TYPE_ORDER_DETAIL) {
            val fragment = DaijiaDetailFragment.newInstance(orderId)
            mListFragment.add(fragment)
        }else if (entryType== ENTRY_TYPE_ORDER_DEAL) {
            val fragment = OrderDealFragment.newInstance(orderId,orderPushId)
            mListFragment.add(fragment)
        }

        // Keeps every child alive off screen; with one child the limit is 1.
        mView!!.findViewById<NoSlideViewPager>(R.id.viewpager).offscreenPageLimit = mListFragment.size

        mAdapterFragment = FragmentAdapter(childFragmentManager, mListFragment)
        mView!!.findViewById<NoSlideViewPager>(R.id.viewpager).adapter = mAdapterFragment

    }


    override fun onResume() {
        super.onResume()

        // Before root setup the MapView has not received onCreate, so lifecycle calls are not
        // forwarded. onPause, onSaveInstanceState and onDestroy use the same guard.
        if (!isInitRoot()) {
            return
        }

        mView!!.findViewById<MapView>(R.id.mapview).onResume()

        // The notice bar is refreshed on every resume.
        requestSimpleNotify()
    }

    override fun onPause() {
        super.onPause()
        if (!isInitRoot()) {
            return
        }

        mView!!.findViewById<MapView>(R.id.mapview).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!isInitRoot()) {
            return
        }

        mView!!.findViewById<MapView>(R.id.mapview).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timers and animator are cancelled, and the navi listener removed, before the root
        // check, so they stop even when the MapView was never set up.
        timerUtilLocation?.cancelTime()
        animator?.cancel()
        timerUtilRequest?.cancelTime()
        timeUtilDaojishi?.cancelTime()
        mAMapNavi?.removeAMapNaviListener(naviListener)
        if (!isInitRoot()) {
            return
        }

        mView!!.findViewById<MapView>(R.id.mapview).onDestroy()
    }

    private var isDisAllowRequestData = false
    /**
     * Sets the flag that requestData reads, and wipes the current driver markers whatever value is
     * passed.
     */
    fun setDisallowRequestData(isDisAllowRequestData:Boolean = true){

        this.isDisAllowRequestData = isDisAllowRequestData
        clearOptions()
    }

    /**
     * Asks every child to refresh its search data. In order modes, or when driver data is
     * disallowed, driver markers are also cleared and the refresh indicator is finished at once
     * through nextInfoCommon.
     */
    private fun requestData() {

        for(it in mListFragment){
            it.requestSearchData(true)
        }

        if(isOrderDetail() || isOrderDeal() || isDisAllowRequestData){
            clearOptions()
            BaseRequestUtil.nextInfoCommon(mContext!!,this@MainFragment,mView!!.findViewById<SmartRefreshLayout>(R.id.srl),1)

        }
    }

    /**
     * Loads page 1 with up to 30 drivers around the given point. Coordinates use Locale.US, so the
     * decimal separator is a dot, with six decimals: 39.9087654 becomes "39.908765".
     */
    private fun requestDataList(latitude:Double,longitude:Double) {

        val df = java.text.DecimalFormat("#.000000", java.text.DecimalFormatSymbols(java.util.Locale.US))

        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().driverList(df.format(latitude),df.format(longitude),1,30),mContext!!,this@MainFragment,object : HttpObserver<BasePageInfoBean<PersonInfoBean>>(mContext!!){
            override fun next(t: BaseResponse<BasePageInfoBean<PersonInfoBean>>) {
                // Ends the refresh indicator before the data is read, so it stops even when the
                // body is null.
                BaseRequestUtil.nextInfoCommon(mContext!!,this@MainFragment,mView!!.findViewById<SmartRefreshLayout>(R.id.srl),1)
                val data:BasePageInfoBean<PersonInfoBean>? = t.data
                if(data!=null){
                    initViewData(data)
                }

            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext!!,this@MainFragment,errorInfo,mView!!.findViewById<SmartRefreshLayout>(R.id.srl),1)
            }
        })

    }

    private val mList = arrayListOf<PersonInfoBean>()
    /**
     * A page-1 response replaces the list and redraws every marker. A later page appends and adds
     * markers for its own items only. Load-more is disabled once the server marks the last page.
     */
    private fun initViewData(data: BasePageInfoBean<PersonInfoBean>) {

        val isRefresh = data.pageNum==1
        pageNum +=1
        isLastPage = data.isIsLastPage
        mView!!.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(!isLastPage)
        if(isRefresh){
            mList.clear()
        }
        mList.addAll(data.list)



        if(isRefresh)addMarker(mList,true) else addMarker(data.list,false)

    }

    /**
     * One-shot flag set by the location timer. It separates timed fixes from relocate requests.
     */
    private var isAutoLocation = false
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshLocation) {
        if (!isInitRoot()) {
            return
        }

        if(event.latitude!=0.00){
            addMarkerLocation(event.latitude,event.longitude)

            if(mListFragment.isNotEmpty()){
                if(!mListFragment[0].isDisallowGeoLocation()){
                    // Tags the resulting SearchAddressEvent with the child's hash code followed by
                    // "init".
                    geoCoderLocation(mListFragment[0].hashCode().toString()+"init")
                }
            }
        }

        if(isRetryLocation && event.latitude!=0.00){
            isRetryLocation = false
            gaodeMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(event.latitude,event.longitude), 16f))
        }

        if(isAutoLocation && event.latitude!=0.00){
            isAutoLocation = false
            if(mListFragment.isNotEmpty()){
                if(!mListFragment[0].isDisallowGeoLocation()){
                    gaodeMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(event.latitude,event.longitude), 16f))
                }else{
                    // A child that disallows geolocation also stops the location timer. No further
                    // timed refreshes are requested until a map drag restarts the timer.
                    timerUtilLocation?.cancelTime()
                }
            }
        }


    }



    /**
     * Marker layout styles: entry_type_poi shows only the name text, and entry_type_location shows
     * only the image.
     */
    private val entry_type_poi = 1
    private val entry_type_location = 0
    /**
     * Renders the marker layout to a bitmap. For a driver the text is red when
     * currentReceiveOrderNum > 0 and green otherwise; with no driver it is green. Returns null
     * when the view cannot be turned into a bitmap, and addMarker then leaves that driver out.
     */
    private fun getMarkerBitmap(resource:Int,title:String,entryType:Int,data:PersonInfoBean?) : BitmapDescriptor? {
        val inflater: LayoutInflater =  mContext!!.layoutInflater
        val layout = inflater.inflate(
            R.layout.main_map_item_marker,
            null
        )
        layout.findViewById<ImageView>(R.id.map_marker_img).setImageResource(resource)
        layout.findViewById<TextViewApp>(R.id.map_marker_text).text = title

        if(data!=null){
            layout.findViewById<TextViewApp>(R.id.map_marker_text).setTextColor(resources.getColor(if(data.currentReceiveOrderNum>0){
                R.color.red_f0
            }else{
                R.color.green_00ba63
            }))
        }else{
            layout.findViewById<TextViewApp>(R.id.map_marker_text).setTextColor(resources.getColor(R.color.green_00ba63))
        }


        layout.findViewById<TextViewApp>(R.id.map_marker_text).visibility = if(entryType==entry_type_location){View.GONE}else{View.VISIBLE}
        layout.findViewById<ImageView>(R.id.map_marker_img).visibility = if(entryType!=entry_type_location){View.GONE}else{View.VISIBLE}
        val bitmap =
            AppUtil.loadBitmapFromView(layout)
        var descriptor: BitmapDescriptor ?=  null
        if (bitmap != null) descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)

        return descriptor
    }

    private fun isOrderDetail():Boolean {
        return entryType ==
                ENTRY_TYPE_ORDER_DETAIL
    }

    private fun isOrderDeal():Boolean {
        return (entryType ==
                ENTRY_TYPE_ORDER_DEAL)
    }

    /**
     * Tracks driver markers only. Start, end and location markers have their own fields and
     * survive clearOptions.
     */
    private val markers = arrayListOf<Marker>()
    private fun clearOptions(){
        markers.forEach{ marker ->
            marker.remove()
        }
        markers.clear()
    }

    /**
     * Draws no driver markers in order modes, even though onMapLoaded still requests the list.
     */
    private fun addMarker(list: ArrayList<PersonInfoBean>,isClearMarker:Boolean) {
        if(isOrderDetail() ||  isOrderDeal() ){
            return
        }

        if(isClearMarker){
            clearOptions()
        }

        if(list.isNullOrEmpty()){
            return
        }

        val options = arrayListOf<MarkerOptions>()

        list.forEach { data ->

            if(data.lat!=0.0 && data.lon!=0.0){
                val latLng = LatLng(data.lat, data.lon)
                val resource = getImageTipResource(data)

                val descriptor = getMarkerBitmap(resource,if(data.nickname.isNullOrEmpty()){""}else{data.nickname},entry_type_poi,data)
                if (descriptor != null) {
                    options.add(MarkerOptions().position(latLng).icon(descriptor)
                    )
                }
            }

        }

        if(options.isNullOrEmpty()) return

        // The false argument keeps the camera where it is.
        gaodeMap?.addMarkers(options, false)?.let { markers.addAll(it) }
        // Every tracked marker, including those from earlier pages, gets a fresh pulse from 0.2 to
        // full alpha over 3000 ms, reversing forever.
        markers.forEach{
            val animation =  AlphaAnimation(0.2f, 1.0f)
            animation.setDuration(3000)
            animation.setRepeatCount(Animation.INFINITE)
            animation.setRepeatMode(Animation.REVERSE)
            it.setAnimation(animation)
            it.startAnimation()
        }
    }

    private var gaodeMap: AMap? = null
    /**
     * Configures the map once, from initView. The listeners set here reload drivers on camera
     * moves and do the first route and driver load once the map has loaded.
     */
    private fun initMap() {

        // The relocate button makes the next RefreshLocation with a fix recenter the camera at
        // zoom 16.
        mView!!.findViewById<ImageButton>(R.id.chongxindingwei_address).setOnClickListener {
            if(AppUtil.isFastClick()){
                return@setOnClickListener
            }
            isRetryLocation = true
            EventBusUtil.post(RefreshLocation())
        }

        gaodeMap = mView!!.findViewById<MapView>(R.id.mapview).map
        gaodeMap!!.mapType = AMap.MAP_TYPE_NORMAL
        gaodeMap!!.isTrafficEnabled = true // 显示实时交通状况
        //地图模式可选类型：MAP_TYPE_NORMAL,MAP_TYPE_SATELLITE,MAP_TYPE_NIGHT
        val mUiSettings = gaodeMap!!.uiSettings
        mUiSettings.isCompassEnabled = false
        mUiSettings.isScrollGesturesEnabled = true
        mUiSettings.isZoomGesturesEnabled = true
        mUiSettings.isRotateGesturesEnabled = false
        mUiSettings.setAllGesturesEnabled(true)
        mUiSettings.isZoomControlsEnabled = false
        mUiSettings.logoPosition = 0
        mUiSettings.setLogoLeftMargin(AppUtil.getDisplayW())
        LogUtil.show("gaodeMap.maxZoomLevel:" + gaodeMap!!.maxZoomLevel + "======gaodeMap.minZoomLevel：" + gaodeMap!!.minZoomLevel,"mapView")

        // On touch down, the map's parent is told not to intercept, so the collapsing layout does
        // not take the drag. The auto-location timer is also paused so a timed recenter cannot
        // jump the view mid-drag. On up or cancel, interception is allowed again and the 6 s timer
        // restarts.
        gaodeMap!!.setOnMapTouchListener{ motionEvent: MotionEvent? ->
            LogUtil.show("setOnMapTouchListener:"+MotionEvent.actionToString(motionEvent!!.action),"mapView")

            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                mView!!.findViewById<MapView>(R.id.mapview).parent.requestDisallowInterceptTouchEvent(true)
                timerUtilLocation?.cancelTime()

            }else if(motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL){

                mView!!.findViewById<MapView>(R.id.mapview).parent.requestDisallowInterceptTouchEvent(false)

                timerUtilLocation?.startTimer(mContext!!,requestLocationDuration,requestLocationDuration)


            }
        }

        // Starting zoom 16, the same level every recenter in this class uses.
        gaodeMap!!.moveCamera(CameraUpdateFactory.zoomTo(16F))

        gaodeMap!!.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }

            // In normal mode, a finished camera move reloads drivers around the new center, except
            // for the move that zoomToSpanMarker causes. The flag is cleared after every finish,
            // so only that one move is skipped.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (!isZoomToSpanMarker && entryType== ENTRY_TYPE_NORMAL  && cameraPosition!=null) {
                    requestDataList(cameraPosition.target.latitude,cameraPosition.target.longitude)

                    LogUtil.show(
                        "startJumpAnimation========onCameraChangeFinish:cameraPosition.zoom:" + cameraPosition.zoom + "===",
                        "mapView"
                    )
                }

                LogUtil.show(
                    "onCameraChangeFinish======onCameraChangeFinish:cameraPosition.zoom:" + cameraPosition?.zoom + "===",
                    "mapView"
                )
                isZoomToSpanMarker = false
            }

        })

        //InfoWindowAdapter 返回空则对应的信息窗口为默认有样式，如果返回View则信息窗口为该自定义view
        gaodeMap!!.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker?): View? {
                return null
            }

            override fun getInfoContents(marker: Marker?): View? {
                return null
            }
        })

        /**
         * 地图Marker 覆盖物点击事件监听接口。
         * ps:若实现了该接口，则点击覆盖物不会弹出默认的信息窗口。
         * 注意：若用户对地图Marker设置了自定义ClickListener则不会回调该接口方法。
         */
        gaodeMap!!.addOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                return true
            }
        })


        // Once the map has loaded, a route is drawn if initNavi has already filled the start and
        // end lists; otherwise calculateDriveRoute returns early. Drivers around the current
        // center are then requested, and addMarker ignores them in order modes.
        gaodeMap!!.addOnMapLoadedListener {

            addMarkerInScreenCenter()

            calculateDriveRoute(true)

            requestDataList(gaodeMap!!.cameraPosition.target.latitude,gaodeMap!!.cameraPosition.target.longitude)
        }



        showLocation()
    }

    private fun startJumpAnimation() {
    }

    private fun addMarkerInScreenCenter() {
    }

    /**
     * Jumps to the stored location when there is one. Otherwise it turns on AMap's location layer
     * with type 1, a transparent circle and the touming icon. Either way it then requests a fresh
     * location with a pending recenter and starts the 6 s location timer.
     */
    private fun showLocation(){
        if (mContext!!.getLatitude() != 0.0) {
            gaodeMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mContext!!.getLatitude(),mContext!!.getLongitude()), 16f))
        } else { // 刚开始只能自己设置了
            val myLocationStyle = MyLocationStyle() // 初始化定位蓝点样式类
            myLocationStyle.myLocationType(1) //定位一次，且将视角移动到地图中心点。
            myLocationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            myLocationStyle.strokeWidth(0f) //设置定位蓝点精度圆圈的边框宽度的方法。
            myLocationStyle.strokeColor(resources.getColor(R.color.transparent)) // 设置定位蓝点精度圆圈的边框颜色的方法。
            myLocationStyle.radiusFillColor(resources.getColor(R.color.transparent)) // 设置定位蓝点精度圆圈的填充颜色的方法。
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.touming))
            myLocationStyle.showMyLocation(true)
            gaodeMap?.myLocationStyle = myLocationStyle
            gaodeMap?.isMyLocationEnabled = true
        }

        isRetryLocation = true
        EventBusUtil.post(RefreshLocation())

        timerUtilLocation?.startTimer(mContext!!,requestLocationDuration,requestLocationDuration)

    }



    private var startMarker: Marker? = null//起点
    private var endMarker: Marker? = null//终点
    private var pointList = arrayListOf<LatLng>()//转为地图上的点的集合
    /**
     * Places the start marker. Outside normal mode it only replaces the marker, and fits start and
     * end once both exist. In normal mode it first recenters at zoom 16, and the fit happens only
     * if an end marker already exists.
     */
    fun setMapMarkerStart(lat: Double, lon: Double) {

        if(entryType!= ENTRY_TYPE_NORMAL){

            if(gaodeMap==null){
                return
            }

            if(startMarker!=null){
                startMarker!!.remove()
            }

            startMarker = gaodeMap?.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.dt_qd)))

            startMarker?.zIndex = 1F


            // pointList is rebuilt from whichever markers exist, so a missing end marker leaves
            // one point and no fit.
            pointList.clear()
            if (startMarker != null) {
                pointList.add(startMarker!!.position)
            }

            if (endMarker != null) {
                pointList.add(endMarker!!.position)
            }

            if (pointList.size > 1) {
                zoomToSpanMarker(pointList)
            }

            return
        }

        gaodeMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat,lon), 16f))

        if(startMarker!=null){
            pointList.clear()
            startMarker!!.remove()
        }else{
            pointList.clear()
        }

        startMarker = gaodeMap?.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.dt_qd)))
        startMarker?.zIndex = 1F


        pointList.clear()
        if (startMarker != null) {
            pointList.add(startMarker!!.position)
        }

        if (endMarker != null) {
            pointList.add(endMarker!!.position)
        }

        if (pointList.size > 1) {
            zoomToSpanMarker(pointList)
        }
    }

    /**
     * Places the end marker, and does nothing before the map exists. In normal mode the framing
     * pairs the current camera center with the end and ignores the start marker. Other modes frame
     * start and end.
     */
    fun setMapMarkerEnd(lat: Double, lon: Double) {
        if(gaodeMap!=null){

            if (endMarker != null) {
                endMarker!!.remove()
            }

            endMarker = gaodeMap?.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.dt_zd)))

            endMarker?.zIndex = 1F

            if(entryType== ENTRY_TYPE_NORMAL){
                pointList.clear()
                pointList.add(gaodeMap!!.cameraPosition.target)
                if (endMarker != null) {
                    pointList.add(endMarker!!.position)
                }

                if (pointList.size > 1) {
                    zoomToSpanMarker(pointList)
                }
                return
            }

            pointList.clear()
            if (startMarker != null) {
                pointList.add(startMarker!!.position)
            }

            if (endMarker != null) {
                pointList.add(endMarker!!.position)
            }

            if (pointList.size > 1) {
                zoomToSpanMarker(pointList)
            }

        }
    }

    /**
     * Sets isZoomToSpanMarker before moving, so onCameraChangeFinish skips the driver reload for
     * this fit. The camera uses 40 dp padding.
     */
    private fun zoomToSpanMarker(pointList:ArrayList<LatLng>){

        if (pointList.size > 1) {
            isZoomToSpanMarker = true

            val bounds: LatLngBounds = getLatLngBounds(pointList)
            gaodeMap?.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    StringUtil.dp2px(40f)
                )
            )
        }
    }

    /**
     * The bounds grow to include every point; callers pass at least two.
     */
    private fun getLatLngBounds(pointList:ArrayList<LatLng>): LatLngBounds {
        val b =
            LatLngBounds.builder()
        for (i in pointList.indices) {
            b.include(pointList[i])
        }
        return b.build()
    }

    private var locationMarker: Marker? = null
    /**
     * Replaces the single location marker. A zero coordinate on either axis is ignored.
     */
    private fun addMarkerLocation(lat: Double, lng: Double) {
        if(lat==0.0|| lng==0.0){
            return
        }

        if(gaodeMap==null){
            return
        }

        if(locationMarker!=null){
            locationMarker!!.remove()
        }

        locationMarker = gaodeMap?.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(LatLng(lat,lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.dt_xzwz)))

        locationMarker?.zIndex = 1F
    }

    private var geocoder: GeocodeSearch? = null
    private var geoListener: GeoListener? = null
    /**
     * Starts an async reverse geocode whose result flows to GeoListener, then poiSearch, then a
     * SearchAddressEvent. The geocoder and its listener are created once, and later calls only
     * overwrite eventType, so a result still pending is tagged with the newest type. The point
     * comes from the stored location, or from the last point used when none is stored; with
     * neither, no query is sent.
     */
    fun geoCoderLocation(eventType: String) {
        if (geocoder == null) {
            geocoder = GeocodeSearch(mContext!!)
            geoListener = GeoListener(this, eventType)
            geocoder?.setOnGeocodeSearchListener(geoListener)
        }

        geoListener?.eventType = eventType

        if (mContext!!.getLatitude() != 0.0) {
            searchLatlonPoint = LatLonPoint(mContext!!.getLatitude(), mContext!!.getLongitude())
        }

        searchLatlonPoint?.let {
            // Search radius 1000 m, AMAP coordinate system.
            val query = RegeocodeQuery(it, 1000f, GeocodeSearch.AMAP)
            if (null != geocoder) {
                geocoder!!.getFromLocationAsyn(query)
            }
        }


    }

    /**
     * Last point sent to reverse geocoding, reused when the stored latitude reads 0.0.
     */
    private var searchLatlonPoint: LatLonPoint? = null


    /**
     * Set by zoomToSpanMarker and cleared in onCameraChangeFinish.
     */
    private var isZoomToSpanMarker = false


    /**
     * Holds the fragment weakly so a slow geocode result does not keep a destroyed fragment alive.
     * Once the fragment is collected, the result does nothing.
     */
    private class GeoListener(fragment: MainFragment, eventType: String) :
        GeocodeSearch.OnGeocodeSearchListener {
        var eventType: String = eventType
        val weakReference: WeakReference<MainFragment> = WeakReference(fragment)
        override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        }

        override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
            val fragment = weakReference.get()
            fragment?.let {
                // 1000 is the AMap success code; other codes are only logged.
                if (rCode == 1000) {
                    if (result?.regeocodeAddress != null) {
                        val addressInfo = result.regeocodeAddress.formatAddress
                        LogUtil.show("逆地理编码成功====address:$addressInfo", "mapview")
                        if (addressInfo.isNullOrEmpty()) {
                            return@let
                        }

                        // The formatted address goes into a POI search to get structured province,
                        // city and area fields.
                        fragment.poiSearch(addressInfo,eventType)
                    }

                }else{
                    LogUtil.show("逆地理编码失败","mapview")
                }
            }
        }
    }

    /**
     * Turns a POI into a SearchAddressEvent on the default EventBus, carrying the eventType it was
     * asked with. A null POI posts nothing.
     */
    private fun initViewDataAddress(info: PoiItem?,eventType: String) {

        info?.let {

            val addressEvent = SearchAddressEvent()
            addressEvent.addressProvince = it.provinceName
            addressEvent.addressCity = it.cityName
            addressEvent.addressArea = it.adName
            addressEvent.addressName = it.title
            addressEvent.longitude = it.latLonPoint.longitude
            addressEvent.latitude = it.latLonPoint.latitude
            addressEvent.address = it.snippet
            addressEvent.eventType = eventType
            EventBus.getDefault().post(addressEvent)
        }

    }

    //开始搜索
    private fun poiSearch(addressInfo: String,eventType: String) {
        // The keyword is the formatted address, scoped to the stored city, with no category
        // filter.
        val query =
            PoiSearch.Query(addressInfo, "", mContext!!.getCityLocation()).apply {
                // 设置每页最多返回多少条poiitem
                pageSize = 10
                // 设置查第一页
                pageNum = 0
            }
        // Each call gets a new PoiSearch and listener, so concurrent searches keep their own
        // eventType.
        val poiSearch = PoiSearch(mContext!!, query)
        poiSearch.setOnPoiSearchListener(PoiSearchResultListener(this,eventType))
        poiSearch.searchPOIAsyn()
    }

    private class PoiSearchResultListener(
        fragment: MainFragment,
        val eventType: String
    ) :
        PoiSearch.OnPoiSearchListener {
        private val weakReference: WeakReference<MainFragment> = WeakReference(fragment)
        override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
        }

        /**
         * Only the first POI of a successful search is used. Empty or failed searches post
         * nothing.
         */
        override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
            val fragment = weakReference.get()
            fragment?.let {
                if (poiResult != null) {
                    if (1000 == rCode) {
                        val pois = poiResult.pois // 取得第一页的poiitem数据，页数从数字0开始
                        if (pois != null && pois.isNotEmpty()) {
                            fragment.initViewDataAddress(pois[0],eventType)
                        }
                    }
                }
            }
        }

    }

    //刷新起点标题
    fun refreshMarkerTitle(title: String) {
        // Redraws the start marker icon from the dt_qd image. Does nothing before
        // setMapMarkerStart has placed a marker.
        if (startMarker != null) {
            startMarker!!.setIcon(
                    getMarkerBitmap(
                        R.drawable.dt_qd,
                        title,
                        entry_type_location,
                            null
                    )
            )
        }

    }




    private lateinit var mRouteSearch: RouteSearch
    private var drivingRouteOverlay: DrivingRouteOverlay?= null

    /**
     * Plans a driving route through RouteSearch. The searcher and its listener are created on
     * first use. Each call sends one async query with the default single-route strategy and no
     * waypoints or avoided areas.
     */
    fun routePlan(startLat: Double,startLon: Double,endLat: Double,endLon:Double) {
        if(!this::mRouteSearch.isInitialized){
            mRouteSearch = RouteSearch(mContext!!)
            mRouteSearch.setRouteSearchListener(RouteSearchListener(this))
        }

        val fromAndTo = RouteSearch.FromAndTo(
            LatLonPoint(startLat, startLon),
            LatLonPoint(endLat, endLon)
        )
        // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        val query = RouteSearch.DriveRouteQuery(
                fromAndTo,
                RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, ""
        )
        mRouteSearch.calculateDriveRouteAsyn(query) // 异步路径规划驾车模式查询
    }

    private class RouteSearchListener(fragment: MainFragment) :
        RouteSearch.OnRouteSearchListener {
        private val weakReference: WeakReference<MainFragment> = WeakReference(fragment)
        override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
        }

        /**
         * On code 1000, the plain start and end markers are removed. The first path then replaces
         * any earlier overlay, drawn as a colorful line without node icons, and the camera fits
         * it.
         */
        override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
            val fragment = weakReference.get()
            fragment?.let {
                if (result != null) {
                    if (errorCode == 1000) {
                        fragment.startMarker?.remove()
                        fragment.endMarker?.remove()

                        if (result.paths != null && result.paths.isNotEmpty()) {
                            val drivePath = result.paths[0]
                            if (drivePath != null) {
                                fragment.drivingRouteOverlay?.removeFromMap()
                                fragment.drivingRouteOverlay = DrivingRouteOverlay(
                                    fragment.mContext!!,
                                    fragment.gaodeMap,
                                    drivePath,
                                    result.startPos,
                                    result.targetPos,
                                    null
                                )
                                fragment.drivingRouteOverlay?.setNodeIconVisibility(false)
                                fragment.drivingRouteOverlay?.setIsColorfulline(true)
                                fragment.drivingRouteOverlay?.addToMap()
                                fragment.drivingRouteOverlay?.zoomToSpan()
                            }
                        }
                    }
                }
            }
        }

        override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        }

        override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        }
    }


    /**
     * Single start and end points filled by initNavi; wayList stays empty.
     */
    private val startList: MutableList<NaviLatLng> = arrayListOf<NaviLatLng>()// 起点
    private val wayList: MutableList<NaviLatLng> = arrayListOf<NaviLatLng>()// 途经点
    private val endList: MutableList<NaviLatLng> = arrayListOf<NaviLatLng>()// 终点

    private var mStrategyBean: StrategyBean? = null
    /**
     * Route strategy flag from strategyConvert. It keeps its last value, 0 at first, if conversion
     * throws.
     */
    private var strategyFlag = 0// 算路的方式

    private var mAMapNavi: AMapNavi? = null
    private var naviListener: MyMapNaviListener? = null
    /**
     * Overlays keyed by navigation route id, so cleanRouteOverlay can remove and destroy each one.
     */
    private val routeOverlays = SparseArray<RouteOverLay>()
    // 设置规划的路径
    private var routeOverLay: DrivingNaviRouteOverlay? = null
    /**
     * Plans a navigation-engine route between two points. It clears old points and overlays, sets
     * an all-false strategy, registers a fresh listener and starts the calculation.
     */
    fun initNavi(startLat: Double,startLon: Double,endLat: Double,endLon:Double) {
        startList.clear()
        wayList.clear()
        endList.clear()
        cleanRouteOverlay()

        //初始化导航策略，后续逻辑中如果需要在导航过程中切换算路策略，可以调用AmapNavi的strategyConvert功能来计算flag
        mStrategyBean = StrategyBean(false, false, false, false)

        startList.add(NaviLatLng(startLat, startLon))

        endList.add(NaviLatLng(endLat, endLon))

        mAMapNavi = AMapNavi.getInstance(mContext!!.applicationContext)
        // The navigation engine is shared: the listener of an earlier call goes before a new one comes.
        mAMapNavi?.removeAMapNaviListener(naviListener)
        naviListener = MyMapNaviListener(this)
        mAMapNavi?.addAMapNaviListener(naviListener)

        calculateDriveRoute()
    }

    private class MyMapNaviListener(fragment: MainFragment) : MapNaviListener() {
        private val weakReference: WeakReference<MainFragment> = WeakReference(fragment)
        /**
         * Uses only the first route id. Old overlays are cleared before the path lookup. The first
         * child gets distance and time if it is an OrderDealFragment, and the plain start and end
         * markers give way to the overlay's own. The map switches to MAP_TYPE_NAVI once a nonempty
         * route id list arrives.
         */
        override fun onCalculateRouteSuccess(calcRouteResult: AMapCalcRouteResult?) {
            val fragment = weakReference.get()
            fragment?.let {
                if (calcRouteResult != null) {
                    if (calcRouteResult.routeid == null) {
                        return
                    }

                    val length = calcRouteResult.routeid.size
                    if (length == 0) {
                        return
                    }

                    fragment.cleanRouteOverlay()
                    var aMapNaviPathMap: HashMap<Int, AMapNaviPath>? = null
                    if (fragment.mAMapNavi != null) {
                        aMapNaviPathMap = fragment.mAMapNavi!!.naviPaths
                    }

                    val path = aMapNaviPathMap?.get(calcRouteResult.routeid[0])
                    if (path != null) {

                        LogUtil.show("onCalculateRouteSuccess===path.allLength:"+path.allLength+"===path.allTime:"+path.allTime+"==path.tollCost:"+path.tollCost,"mapview")

                        if(fragment.mListFragment.isNotEmpty()){
                            val fragmentItem = fragment.mListFragment[0]
                            if(fragmentItem is OrderDealFragment){
                                fragmentItem.setDistanceAndTime(path.allLength,path.allTime)
                            }
                        }



                        fragment.startMarker?.remove()
                        fragment.endMarker?.remove()

                        fragment.drawRoutes(calcRouteResult.routeid[0], path)
                    }

                    if (fragment.gaodeMap != null) {
                        fragment.gaodeMap!!.mapType = AMap.MAP_TYPE_NAVI
                    }

                }
            }
        }

        /**
         * Failures are only logged; markers and overlays stay as they were.
         */
        override fun onCalculateRouteFailure(errorInfo: AMapCalcRouteResult?) {
            if (errorInfo != null) {
                LogUtil.show("错误码===errorCode:"+errorInfo.errorCode+"====errorDescription:"+errorInfo.errorDescription+"===errorDetail:"+errorInfo.errorDetail,"mapview")
            }
        }

    }

    /**
     * Replaces the current overlay with one using the dt_qd and dt_zd images, with traffic line,
     * lights, passed route and arrows turned off. It then fits the camera and records the overlay
     * under routeId.
     */
    private fun drawRoutes(routeId: Int, path: AMapNaviPath?) {
        routeOverLay?.removeFromMap()
        routeOverLay = DrivingNaviRouteOverlay(gaodeMap, path, mContext!!)
        routeOverLay?.setStartPointBitmap(
            BitmapFactory.decodeResource(
                this.resources,
                R.drawable.dt_qd
            )
        )
        routeOverLay?.setEndPointBitmap(
            BitmapFactory.decodeResource(
                this.resources,
                R.drawable.dt_zd
            )
        )
        routeOverLay?.setTrafficLine(false)

        routeOverLay?.setLightsVisible(false)

        routeOverLay?.setPassRouteVisible(false)

        routeOverLay?.setCartoFootBitmap(null)

        routeOverLay?.setArrowOnRoute(false)

        routeOverLay?.addToMap()

        routeOverLay?.zoomToSpan()

        routeOverlays.put(routeId, routeOverLay)
    }

    /**
     * Removes and destroys every recorded overlay, then empties the map.
     */
    private fun cleanRouteOverlay() {

        val size = routeOverlays.size()
        for (i in 0 until size) {
            val key = routeOverlays.keyAt(i)
            val routeOverlay = routeOverlays[key]
            routeOverlay.removeFromMap()
            routeOverlay.destroy()
        }

        routeOverlays.clear()

    }

    /**
     * Needs both start and end points; if either list is empty, as before initNavi, it returns.
     * The final true passed to strategyConvert asks for multiple routes.
     */
    private fun calculateDriveRoute(isMapLoadedListener:Boolean = false) {
        LogUtil.show("calculateDriveRoute=isMapLoadedListener:"+isMapLoadedListener+"==startList.size:"+startList.size,"mapview")
        if (startList.isNullOrEmpty() || endList.isNullOrEmpty())return

        try {
            if (mStrategyBean != null && mAMapNavi != null) {
                strategyFlag = mAMapNavi!!.strategyConvert(
                    mStrategyBean!!.isCongestion,
                    mStrategyBean!!.isCost,
                    mStrategyBean!!.isAvoidhightspeed,
                    mStrategyBean!!.isHightspeed,
                    true
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mAMapNavi?.calculateDriveRoute(
            startList,
            endList,
            wayList,
            strategyFlag
        )

    }

    /**
     * Re-polls page 1 with size pageNum * 10, computed before requestDataPush resets pageNum, so
     * everything already loaded is fetched again. Example: with pageNum 3 it asks for 30 items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: TingdanActivity.RefreshPushOrderListEvent) {
        if (!isInitRoot()) {
            return
        }

        requestDataPush(true,pageNum*10)
    }

    /**
     * A push notification triggers the same reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: PushEvent) {
        if (!isInitRoot()) {
            return
        }

        requestDataPush(true,pageNum*10)
    }


    /**
     * 10000 ms, passed as both timer arguments after each poll.
     */
    private val requestDuration = 10*1000L//请求时间间隔
    private var timerUtilRequest:TimerUtil? = null
    private var timerUtilLocation:TimerUtil? = null
    private var pushInfo:OrderPushInfoBean? = null
    /**
     * Seconds counted by timerUtilRequest ticks. It is compared with the shown order's countDown
     * and reset by the countdown timer.
     */
    private var timeDurationRequest = 0
    private var timeUtilDaojishi:TimerUtil? = null

    /**
     * Blocks a second request while one is in flight. It is cleared on both success and error.
     */
    private var isRequestingJujue = false

    /**
     * On success, posts RefreshPushOrderListEvent so the poll reloads and the card updates.
     */
    internal fun requestUpdateOrderStatusPush(orderPushId:Int){

        if(isRequestingJujue){
            return
        }

        isRequestingJujue = true
        //type   2:拒绝
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateOrderStatusPush(orderPushId,2),mContext!!,this,object :
            HttpObserver<String>(mContext!!){
            override fun next(t: BaseResponse<String>) {

                isRequestingJujue = false
                EventBusUtil.post(TingdanActivity.RefreshPushOrderListEvent())

            }

            override fun error(errorInfo: String?) {
                isRequestingJujue = false
            }
        })

    }


    /**
     * Polls pushed orders for this user. With isFirst, the page resets to 1 and the notice bar
     * refreshes. The 10 s request timer restarts after an error and after a non-null body, so
     * polling continues through failures; a null body does not restart it.
     */
    private fun requestDataPush(isFirst:Boolean = true,pageSize:Int = 10) {

        if(isFirst){
            pageNum = 1
            requestSimpleNotify()
        }

        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().orderListPaidan(getUserId(mContext!!),pageNum,0,pageSize),mContext!!,this@MainFragment,object : HttpObserver<BasePageInfoBean<OrderPushInfoBean>>(mContext!!){
            override fun next(t: BaseResponse<BasePageInfoBean<OrderPushInfoBean>>) {
                BaseRequestUtil.nextInfoCommon(mContext!!,this@MainFragment,null,1)
                val data:BasePageInfoBean<OrderPushInfoBean>? = t.data
                if(data!=null){
                    initViewDataPush(data)

                    timerUtilRequest?.startTimer(mContext!!,requestDuration,requestDuration)



                }

            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext!!,this@MainFragment,errorInfo,null,1)
                timerUtilRequest?.startTimer(mContext!!,requestDuration,requestDuration)
            }
        })

    }

    /**
     * The voice alert plays once per response if any item has isShow 0. The card shows the first
     * item. The destination row appears only when driverNum <= 1 and endLat is nonzero, the same
     * rule initClickPushData uses. An empty list hides the card and stops the countdown.
     */
    private fun initViewDataPush(data: BasePageInfoBean<OrderPushInfoBean>) {

        if(!data.list.isNullOrEmpty()){

            var isNeedVoice = false
            for (i in data.list.indices){
                val item = data.list[i]
                if(item.isShow==0){//如果是0的话需要播放语音
                    isNeedVoice = true
                    break
                }
            }

            if (isNeedVoice) {
                //语音提醒
                AudioVibratorUtils.playVoice(mContext!!.applicationContext, true, 4, true)
            }

            val info = data.list[0]
            pushInfo = info

            mView!!.findViewById<LinearLayout>(R.id.paidan_root_layout).visibility = View.VISIBLE
            mView!!.findViewById<TextViewApp>(R.id.content_text).text = info.content
            mView!!.findViewById<TextViewApp>(R.id.chufadi_text_daijia).text = info.orderInfo!!.orderDetail!!.startAddr
            mView!!.findViewById<TextViewApp>(R.id.mudidi_text_daijia).text = info.orderInfo!!.orderDetail!!.endAddr
            mView!!.findViewById<LinearLayout>(R.id.mudidi_layout_daijia).visibility = if(info.orderInfo!!.orderDetail!!.driverNum<=1 && info.orderInfo!!.orderDetail!!.endLat!=0.0){View.VISIBLE}else{View.GONE}

            // Type 2 orders show orderDetail.tel. Others show the user's phone, or the account
            // when the phone is null or empty.
            val shoujiNum = if(info.orderInfo!!.type==2){info.orderInfo!!.orderDetail!!.tel
            }else{if(info.orderInfo!!.userInfo!!.phone.isNullOrEmpty()){
                info.orderInfo!!.userInfo!!.account

            }else{
                info.orderInfo!!.userInfo!!.phone
            }}
            mView!!.findViewById<TextViewApp>(R.id.yuliu_shouji_text).text = "客户电话："+shoujiNum


            mView!!.findViewById<LinearLayout>(R.id.paidan_root_layout).setOnClickListener {
                if(AppUtil.isFastClick())return@setOnClickListener

                //点击接单
                initClickPushData(info)

            }

            // The countdown timer runs while the card is shown. It is cancelled when the list
            // comes back empty, or on destroy.
            timeUtilDaojishi?.startTimer(mContext!!)


        }else{

            mView!!.findViewById<LinearLayout>(R.id.paidan_root_layout).visibility = View.GONE

            timeUtilDaojishi?.cancelTime()

        }




    }

    /**
     * Builds the start address, an optional end address and the contact number from the order. It
     * then opens OrderDealActivity with the order id and the push id.
     */
    private fun initClickPushData(data:OrderPushInfoBean) {

        val info = data.orderInfo

        val start = SearchAddressEvent()
        start.addressCity = info!!.orderDetail!!.startLocationAddr
        start.addressName = info.orderDetail!!.startAddr
        start.latitude = info.orderDetail!!.startLat
        start.longitude = info.orderDetail!!.startLon

        var end: SearchAddressEvent? = null
        if (info.orderDetail!!.driverNum<=1 && info.orderDetail!!.endLat!=0.0) {
            end = SearchAddressEvent()
            end.addressCity = info.orderDetail!!.endLocationAddr
            end.addressName = info.orderDetail!!.endAddr
            end.latitude = info.orderDetail!!.endLat
            end.longitude = info.orderDetail!!.endLon
        }



        var phone = if(info.userInfo!!.phone.isNullOrEmpty()){
            info.userInfo!!.account
        }else{
            info.userInfo!!.phone
        }

        var shopInfo: PersonInfoBean? = null
        // Type 2, or authorType 1 or 2, switches the phone to orderDetail.tel. Only type 2 also
        // passes a shop carrying shopId.
        if(info.type==2 || info.authorType==1 || info.authorType==2){
            phone = info.orderDetail!!.tel
            if (info.type==2) {
                shopInfo = PersonInfoBean()
                shopInfo.id = info.shopId
            }

        }

        OrderDealActivity.newInstance(
            mContext!!,
            info.id,
            start,
            end,
            shopInfo,
            phone,
            info.type,
            "",
            info,
            data.id
        )

    }




    /**
     * Every driver gets dt_xzwz. Because addMarker uses entry_type_poi, the image is hidden and
     * only the name shows.
     */
    private fun getImageTipResource(data: PersonInfoBean):Int {
        return R.drawable.dt_xzwz
    }

}
