/*
 * Drives one order's screen through its status stages. The order id and push id come from the
 * fragment arguments, while the addresses, entry data and a preloaded order come from a sticky
 * HujiaoDaijiaEvent. initData, retry and requestSearchData fetch the order through requestData.
 * requestData keeps only the current user's entry on multi-driver orders, then routes by status to
 * one initViewType method. Each initViewType method cancels both timers, records the new status,
 * rewrites the shared layout and restarts the 10-second poll, whose ticks call requestData again
 * until status 10 or 11 hands off to DaijiaDetailActivity. Entering or leaving states also starts
 * or stops the shared audio recorder, and setDistanceAndTime lets the host push route figures into
 * whichever tip belongs to the current status.
 */
package vellanor.hzy.app.main

import android.Manifest
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import chinaqsapp.hzy.app.util.MapSelectUtil

import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordHelper

import vellanor.hzy.app.MainActivity
import vellanor.hzy.app.R

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BasePermission
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.bean.PredictOrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.AudioVibratorUtils
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.FormatTimeUtil
import hzy.app.networklibrary.util.PermissionUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.TimerUtil
import hzy.app.networklibrary.util.getCityLocation
import hzy.app.networklibrary.util.getLatitude
import hzy.app.networklibrary.util.getLongitude
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.view.TextViewApp

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDealFragment: BaseFragment() {
    companion object {
        /**
         * Status codes compared with OrderInfoBean.status in requestData and stored in status.
         * requestData also handles the literal codes 10 and 11, and has no branch for
         * STATUS_XIANJINZHIFU_WANCHENG.
         */
        const val STATUS_DENGDAIJIEDAN = 0
        const val STATUS_QIANWANGCHUFADI = 1
        const val STATUS_DENGDAIKEHU = 2
        const val STATUS_XINGCHENGJINXINGZHONG = 3
        const val STATUS_XINGCHENGWANCHENG = 4
        const val STATUS_XIANJINZHIFU_WANCHENG = 5

        /**
         * The three values go into the arguments bundle under the key strings that onCreate reads
         * back, so both places must keep the same keys. entryType defaults to 0.
         */
        fun newInstance(orderId: String, orderPushId: Int, entryType: Int = 0): OrderDealFragment {
            val args = Bundle()
            args.putInt("entryType", entryType)
            args.putInt("orderPushId", orderPushId)
            args.putString("orderId", orderId)
            val fragment = OrderDealFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var entryType = 0
    /**
     * A non-zero value makes the right action in STATUS_DENGDAIJIEDAN call
     * requestUpdateOrderStatusPush instead of requestUpdateOrderStatus.
     * requestUpdateOrderStatusPush sends this value rather than the order id.
     */
    internal var orderPushId = 0
    private var orderId = ""
    /**
     * Set only by eventInfo. When the start address is null, no estimate is requested, no start
     * marker is placed, and the start-navigation click does nothing.
     */
    private var startAddressEvent: SearchAddressEvent? = null
    private var endAddressEvent: SearchAddressEvent? = null
    /**
     * Copied from the sticky event and passed to FeiyongShowActivity. This is separate from
     * entryType, which comes from the arguments.
     */
    private var eventEntryType = 0
    private var eventPhone = ""
    private var eventShopInfo: PersonInfoBean? = null
    /**
     * Preloaded order from the sticky event. initView uses it only for the contact phone; the
     * status views wait for requestData.
     */
    private var info: OrderInfoBean? = null

    override fun getEmptyLayout(): View {
        return getMView().findViewById(R.id.root_layout)
    }

    /**
     * When there are no arguments, the defaults stay and orderId remains empty, so initData,
     * retry, requestSearchData and the poll never send a request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            entryType = bundle.getInt("entryType")
            orderPushId = bundle.getInt("orderPushId")
            // The !! throws if the bundle holds no orderId string. newInstance always stores one.
            orderId = bundle.getString("orderId")!!
        }
    }

    /**
     * The root is built here only when the fragment is already visible; otherwise
     * setUserVisibleHint builds it later. In both cases the base class view is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        if (isUserVisible()) {
            initRootLayout()
        }
        return getMView()
    }

    /**
     * The hint is ignored until the view exists. After that, the first time the fragment becomes
     * visible with no root built, initRootLayout runs, and the isInitRoot check keeps it from
     * running again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isInitView()) return
        if (isUserVisible() && !isInitRoot()) {
            //用户可见并且没有初始化
            initRootLayout()
        }
    }

    /**
     * The subscription is sticky, so an event posted before this fragment registered is still
     * delivered. It only copies fields; initView reads them for markers and address text, so
     * values that arrive later are not shown there. A null phone is stored as an empty string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun eventInfo(event: HujiaoDaijiaEvent) {
        startAddressEvent = event.startAddressEvent
        endAddressEvent = event.endAddressEvent
        eventEntryType = event.entryType
        eventPhone = event.phone?:""
        eventShopInfo = event.shopInfo
        info = event.info
    }

    /**
     * Returns true when type is 2 or authorType is 1 or 2, and false for a null order.
     */
    private fun isDaibaoyang(info: OrderInfoBean?): Boolean {
        return (info != null && info.type == 2)
            || (info != null && info.authorType == 1)
            || (info != null && info.authorType == 2)
    }

    override fun onStart() {
        super.onStart()
        // Removes every sticky event from the bus each time the fragment starts, so the
        // HujiaoDaijiaEvent already received is not replayed to later subscribers.
        EventBusUtil.removeAllSticky()
    }

    private fun setHeaderTitle(title: String) {
        // Takes effect only when hosted by OrderDealActivity; in any other host the header stays
        // unchanged.
        if (mContext is OrderDealActivity) {
            (mContext as OrderDealActivity).setHeaderTitle(title)
        }
    }

    private fun setHeaderBotTitle(title: String, type: Int = 0) {
        // type defaults to 0 and is passed to the activity unchanged.
        if (mContext is OrderDealActivity) {
            (mContext as OrderDealActivity).setHeaderBotTitle(title, type)
        }
    }

    /**
     * The default height is the display height plus the status-bar height minus 296dp. Only a
     * MainFragment parent receives it.
     */
    private fun viewSetAppbarHeight(appbarHeight: Int = AppUtil.getDisplayH() + AppUtil.getStatusHeight(getMContext()) - StringUtil.dp2px(296f)) {
        if (parentFragment != null && parentFragment is MainFragment) {
            (parentFragment as MainFragment).viewSetAppbarHeight(appbarHeight)
        }
    }

    private fun refreshMarkerTitle(title: String) {
        // Does nothing unless the parent fragment is a MainFragment.
        if (parentFragment != null && parentFragment is MainFragment) {
            (parentFragment as MainFragment).refreshMarkerTitle(title)
        }
    }

    /**
     * Drives the wait counter through TimerTickListener. It is created in initView, so calls made
     * through ?. before then do nothing.
     */
    var timerUtil: TimerUtil? = null
    /**
     * The order poll. Each initViewType method cancels it first and starts it again at the end,
     * using requestDuration as both the first delay and the period.
     */
    var timerUtilRequest: TimerUtil? = null
    /**
     * Seconds waited, shown in action_tip_text_left as minutes and seconds. It is rebuilt from the
     * server's waitTime and waitDuration each time STATUS_DENGDAIKEHU or
     * STATUS_XINGCHENGJINXINGZHONG is drawn, and reset to 0 by the first two states.
     */
    var timeDuration = 0

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both timers so neither the tick nor the poll runs against a destroyed fragment.
        this.timerUtil?.cancelTime()
        this.timerUtilRequest?.cancelTime()
    }

    /**
     * Requests a server estimate from the start point to the optional end point, with driverId
     * optional. Coordinates are formatted to six decimals with a dot separator (Locale.US), so
     * 30.5 becomes "30.500000" and 0.5 becomes ".500000". Nothing is sent without a start address.
     */
    private fun requestYuguOrderInfo(startAddressEvent: SearchAddressEvent?, endAddressEvent: SearchAddressEvent?, driverId: Int? = null) {
        if (startAddressEvent != null) {
            val df = DecimalFormat("#.000000", DecimalFormatSymbols(Locale.US))
            BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().yuguOrderInfo(df.format(startAddressEvent.latitude), df.format(startAddressEvent.longitude), if (endAddressEvent == null) null else df.format(endAddressEvent.latitude), if (endAddressEvent == null) null else df.format(endAddressEvent.longitude), driverId), mContext, this, object : HttpObserver<PredictOrderInfoBean>(mContext) {
                override fun next(t: BaseResponse<PredictOrderInfoBean>) {
                    val info = t.data
                    if (info != null) {
                        // The response is applied to the status current when it arrives, not when
                        // it was sent. The first two states get distance and minutes in
                        // action_tip_text_right, STATUS_DENGDAIKEHU gets free-wait minutes in
                        // daijia_tip_text, and other states ignore it.
                        when (status) {
                            STATUS_DENGDAIJIEDAN, STATUS_QIANWANGCHUFADI -> {
                                getMView().findViewById<TextViewApp>(R.id.action_tip_text_right).text = "距离我的位置${AppUtil.formatPrice(info.startDistance)}公里，预计${AppUtil.formatPrice(info.startDuration)}分钟后到达"
                            }
                            STATUS_DENGDAIKEHU -> {
                                getMView().findViewById<TextViewApp>(R.id.daijia_tip_text).text = "等待行程开始，${AppUtil.formatPrice(info.waitDuration)}分钟内免费等待"
                            }
                        }
                    }
                }

                // Errors from the estimate are dropped without any message.
                override fun error(errorInfo: String?) {
                }
            })
        }
    }

    /**
     * Resets the wait counter and stops both timers before redrawing. It shows the order sum, the
     * route summary from distance and duration, and the customer name. The right action moves the
     * order toward STATUS_QIANWANGCHUFADI.
     */
    private fun initViewTypeDengdaijiedan(info: OrderInfoBean) {
        val view = getMView()
        this.timeDuration = 0
        this.timerUtilRequest?.cancelTime()
        this.timerUtil?.cancelTime()
        // status is set before requestYuguOrderInfo, so the estimate response fills the tip that
        // belongs to this state.
        this.status = STATUS_DENGDAIJIEDAN
        view.findViewById<LinearLayout>(R.id.yuliu_shouji_layout).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.jiedan_root_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.heji_tip_text).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.money_tip_text).text = "${AppUtil.formatPrice(info.orderSum)}"
        // distance and duration are 0 until setDistanceAndTime stores real values, so the first
        // draw can show zero figures.
        view.findViewById<TextViewApp>(R.id.daijia_tip_text).text = "全程${getDistanceKm()}公里，预计${getDurationMinute()}分钟到达"

        view.findViewById<LinearLayout>(R.id.daijia_info_layout).visibility = View.VISIBLE
        // nickname wins when it is non-empty; otherwise name is shown as it is, even if empty.
        view.findViewById<TextViewApp>(R.id.daijia_text).text = if (!info.userInfo.nickname.isNullOrEmpty()) info.userInfo.nickname else info.userInfo.name
        view.findViewById<TextViewApp>(R.id.bodahaoma).visibility = View.VISIBLE
        setHeaderTitle("等待接单")
        view.findViewById<ImageView>(R.id.daohang_tip_img).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.action_left_layout).visibility = View.GONE
        view.findViewById<ImageView>(R.id.start_end_tip_img).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.action_text_left).text = "拒绝接单"
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.action_left_layout).setOnClickListener(JiedanClickListener(this, info))
        view.findViewById<LinearLayout>(R.id.action_right_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.action_text_right).text = "确认接单"
        // getUserId is passed as driverId here and in STATUS_QIANWANGCHUFADI, but not in
        // STATUS_DENGDAIKEHU.
        requestYuguOrderInfo(startAddressEvent, endAddressEvent, getUserId(getMContext()))
        view.findViewById<LinearLayout>(R.id.action_right_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick()) return
                // An order delivered by push is confirmed through the push endpoint with the value
                // 1. Otherwise the order status itself is set to STATUS_QIANWANGCHUFADI, which is
                // also the view OrderStatusObserver is told to switch to.
                if (orderPushId != 0) {
                    requestUpdateOrderStatusPush(info, 1)
                } else {
                    requestUpdateOrderStatus(info, STATUS_QIANWANGCHUFADI, STATUS_QIANWANGCHUFADI)
                }
            }
        })
        // The poll restarts last, so its first tick comes requestDuration (10 s) after this
        // redraw.
        timerUtilRequest?.startTimer(getMContext(), requestDuration, requestDuration)
    }

    fun initViewTypeQianwangchufadi(info: OrderInfoBean) {
        // Recording starts in every state from heading to the pickup on, once on entering each
        // state (a poll that rebuilds the same state asks for nothing). startRecord itself only
        // starts the recorder when it is idle or stopped.
        if (status != STATUS_QIANWANGCHUFADI) startRecord(info)
        val view = getMView()
        this.timeDuration = 0
        this.timerUtilRequest?.cancelTime()
        this.timerUtil?.cancelTime()
        this.status = STATUS_QIANWANGCHUFADI
        view.findViewById<LinearLayout>(R.id.yuliu_shouji_layout).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.jiedan_root_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.heji_tip_text).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.money_tip_text).text = "${AppUtil.formatPrice(info.orderSum)}"
        // Same route summary as in STATUS_DENGDAIJIEDAN; setDistanceAndTime rewrites it later for
        // both states.
        view.findViewById<TextViewApp>(R.id.daijia_tip_text).text = "全程${getDistanceKm()}公里，预计${getDurationMinute()}分钟到达"

        view.findViewById<LinearLayout>(R.id.daijia_info_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.daijia_text).text = if (!info.userInfo.nickname.isNullOrEmpty()) info.userInfo.nickname else info.userInfo.name
        view.findViewById<TextViewApp>(R.id.bodahaoma).visibility = View.VISIBLE
        setHeaderTitle("前往出发地")
        view.findViewById<ImageView>(R.id.daohang_tip_img).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.action_left_layout).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.start_end_tip_img).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.action_text_left).text = "开始导航"
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).visibility = View.GONE

        // The left action opens the map chooser for the start address. Without a start address the
        // click does nothing.
        view.findViewById<LinearLayout>(R.id.action_left_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick()) return
                if (startAddressEvent != null) {
                    MapSelectUtil.selectMapDialogFragment(getMContext(), startAddressEvent!!.latitude, startAddressEvent!!.longitude, startAddressEvent!!.addressName)
                }
            }
        })
        view.findViewById<LinearLayout>(R.id.action_right_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.action_text_right).text = "已到达出发地"
        requestYuguOrderInfo(startAddressEvent, endAddressEvent, getUserId(getMContext()))
        // Arrival handling is delegated to QianwangArriveClickListener, which receives this
        // fragment and the order.
        view.findViewById<LinearLayout>(R.id.action_right_layout).setOnClickListener(QianwangArriveClickListener(this, info))
        timerUtilRequest?.startTimer(getMContext(), requestDuration, requestDuration)
    }

    fun requestUpdateOrderStatus(info: OrderInfoBean, orderStatus: Int, toStatus: Int) {
        // The loading dialog opens before the request. OrderStatusObserver receives toStatus, so
        // the code sent and the view to switch to can differ.
        getMContext().showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateOrderStatus(info.id, orderStatus), getMContext(), this, OrderStatusObserver(this, toStatus, info, getMContext()))
    }

    fun requestOrderWait(info: OrderInfoBean, isWait: Int, waitDuration: Int) {
        getMContext().showDialogLoading(true)
        // The poll is cancelled before sending, so no poll tick fires while the wait toggle is in
        // flight. OrderWaitObserver gets isWait and the order.
        timerUtilRequest?.cancelTime()
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().orderWait(info.id, isWait, waitDuration), getMContext(), this, OrderWaitObserver(this, isWait, info, getMContext()))
    }

    fun requestOrderRoute(orderId: String, isStarting: Int) {
        // Reports the device's stored latitude and longitude (six decimals, Locale.US), the city
        // and the user id for the order. Unlike the status calls, it shows no loading dialog.
        val df = DecimalFormat("#.000000", DecimalFormatSymbols(Locale.US))
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().routeOrder(orderId, getUserId(getMContext()), df.format(getLatitude(getMContext())), df.format(getLongitude(getMContext())),
            getCityLocation(getMContext()), isStarting),getMContext(), this, OrderRouteObserver(this, isStarting, orderId, getMContext()))
    }

    fun requestUpdateOrderStatusPush(info: OrderInfoBean, orderStatusPush: Int) {
        getMContext().showDialogLoading(true)
        // Sends orderPushId rather than the order id, so it only applies when orderPushId is
        // non-zero, as the accept click checks.
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateOrderStatusPush(this.orderPushId, orderStatusPush), getMContext(), this, OrderStatusPushObserver(this, orderStatusPush, info, getMContext()))
    }

    fun initViewTypeDengdaiKehu(info: OrderInfoBean, isPlay: Boolean = false) {
        val view = getMView()
        // isPlay plays voice prompt 5. requestData always calls this method with the default
        // false.
        if (isPlay) {
            AudioVibratorUtils.playVoice(getMContext().applicationContext, true, 5, true)
        }
        // Recording is requested only on entering this state. A poll that redraws the same state
        // does not call startRecord again.
        if (status != STATUS_DENGDAIKEHU) startRecord(info)
        this.timerUtil?.cancelTime()
        this.timerUtilRequest?.cancelTime()
        this.status = STATUS_DENGDAIKEHU
        view.findViewById<LinearLayout>(R.id.yuliu_shouji_layout).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.jiedan_root_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.heji_tip_text).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.money_tip_text).text = "${AppUtil.formatPrice(info.orderSum)}"
        // No driverId is sent here. The response writes the free-wait minutes into
        // daijia_tip_text.
        requestYuguOrderInfo(startAddressEvent, endAddressEvent)

        view.findViewById<LinearLayout>(R.id.daijia_info_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.daijia_text).text = if (!info.userInfo.nickname.isNullOrEmpty()) info.userInfo.nickname else info.userInfo.name
        view.findViewById<TextViewApp>(R.id.bodahaoma).visibility = View.VISIBLE
        setHeaderTitle("等待客户")
        view.findViewById<ImageView>(R.id.daohang_tip_img).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.action_left_layout).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.start_end_tip_img).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).visibility = View.VISIBLE
        // The wait is read from the first orderDriverList entry. For multi-driver orders,
        // requestData has already filtered the list down to the current user's entry.
        if (info.orderDriverList.isNotEmpty()) {
            val waitDriverInfo = info.orderDriverList[0]
            val isWaitReal = waitDriverInfo.isWait
            // Seconds since waitTime (milliseconds) are added to the stored waitDuration, and the
            // float is truncated. For example, waitTime 90 500 ms ago with waitDuration 120 gives
            // 90 + 120 = 210 seconds. With waitTime 0, only waitDuration counts.
            this.timeDuration = if (waitDriverInfo.waitTime != 0L) {
                (System.currentTimeMillis() - waitDriverInfo.waitTime) / 1000F
            } else {
                0F
            }.toInt() + waitDriverInfo.waitDuration.toInt()

            // A non-zero isWait marks the toggle as selected and starts timerUtil with no delay.
            // Otherwise timerUtil stays cancelled from the start of this method.
            if (isWaitReal != 0) {
                view.findViewById<ImageView>(R.id.start_end_tip_img).isSelected = true
                view.findViewById<TextViewApp>(R.id.action_text_left).text = "暂停等待"
                this.timerUtil?.startTimer(getMContext(), 0L)
            } else {
                view.findViewById<ImageView>(R.id.start_end_tip_img).isSelected = false
                view.findViewById<TextViewApp>(R.id.action_text_left).text = "开始等待"
            }
        } else {
            this.timeDuration = 0
            view.findViewById<ImageView>(R.id.start_end_tip_img).isSelected = false
            view.findViewById<TextViewApp>(R.id.action_text_left).text = "开始等待"
        }
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).text = "已等待${FormatTimeUtil.formatTimeMinuteAndSecond(this.timeDuration)}"
        // The left action toggles waiting through StartEndClickListener, which receives the root
        // view, this fragment, isPlay and the order.
        view.findViewById<LinearLayout>(R.id.action_left_layout).setOnClickListener(StartEndClickListener(view, this, isPlay, info))

        view.findViewById<LinearLayout>(R.id.action_right_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.action_text_right).text = "已接到客户，开始行程"
        // This state shows the route summary in action_tip_text_right rather than daijia_tip_text,
        // matching where setDistanceAndTime writes it.
        view.findViewById<TextViewApp>(R.id.action_tip_text_right).text = "全程${getDistanceKm()}公里，预计${getDurationMinute()}分钟到达"
        view.findViewById<LinearLayout>(R.id.action_right_layout).setOnClickListener(DengdaiKehuClickListener(this, isPlay, info))
        timerUtilRequest?.startTimer(getMContext(), requestDuration, requestDuration)
    }

    fun initViewTypeXingchengJinxingzhong(info: OrderInfoBean, isPlay: Boolean = false) {
        val view = getMView()
        // isPlay plays voice prompt 6 on entry.
        if (isPlay) {
            AudioVibratorUtils.playVoice(getMContext().applicationContext, true, 6, true)
        }
        if (status != STATUS_XINGCHENGJINXINGZHONG) startRecord(info)
        this.timerUtil?.cancelTime()
        this.timerUtilRequest?.cancelTime()
        this.status = STATUS_XINGCHENGJINXINGZHONG
        view.findViewById<LinearLayout>(R.id.yuliu_shouji_layout).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.jiedan_root_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.heji_tip_text).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.money_tip_text).text = "${AppUtil.formatPrice(info.orderSum)}"
        // Driven distance and time come from the first driver's route info, each passed through
        // AppUtil.formatPrice before its unit. An empty list leaves the previous text in place.
        if (info.orderDriverList.isNotEmpty()) {
            val planInfo = info.orderDriverList[0].orderDriverRouteInfo
            view.findViewById<TextViewApp>(R.id.daijia_tip_text).text = "已行驶${AppUtil.formatPrice(planInfo.totalDistance)}公里，用时${AppUtil.formatPrice(planInfo.totalDuration)}分钟"
        }
        view.findViewById<LinearLayout>(R.id.daijia_info_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.daijia_text).text = if (!info.userInfo.nickname.isNullOrEmpty()) info.userInfo.nickname else info.userInfo.name
        view.findViewById<TextViewApp>(R.id.bodahaoma).visibility = View.VISIBLE
        setHeaderTitle("代驾进行中")
        view.findViewById<ImageView>(R.id.daohang_tip_img).visibility = View.VISIBLE
        // Navigation goes to the end address. Without one, it shows a toast and falls back to the
        // start address; with neither address the click does nothing.
        view.findViewById<ImageView>(R.id.daohang_tip_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick()) return
                if (endAddressEvent != null) {
                    MapSelectUtil.selectMapDialogFragment(getMContext(), endAddressEvent!!.latitude, endAddressEvent!!.longitude, endAddressEvent!!.addressName)
                } else if (startAddressEvent != null) {
                    getMContext().showToast("当前没有目的地，请自行搜索导航")
                    MapSelectUtil.selectMapDialogFragment(getMContext(), startAddressEvent!!.latitude, startAddressEvent!!.longitude, startAddressEvent!!.addressName)
                }
            }
        })

        view.findViewById<LinearLayout>(R.id.action_left_layout).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.start_end_tip_img).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).visibility = View.VISIBLE
        if (info.orderDriverList.isNotEmpty()) {
            val waitDriverInfo = info.orderDriverList[0]
            val isWaitReal = waitDriverInfo.isWait
            // Same elapsed-wait formula as in initViewTypeDengdaiKehu, applied to the first driver
            // entry.
            this.timeDuration = if (waitDriverInfo.waitTime != 0L) {
                (System.currentTimeMillis() - waitDriverInfo.waitTime) / 1000F
            } else {
                0F
            }.toInt() + waitDriverInfo.waitDuration.toInt()
            if (isWaitReal != 0) {
                view.findViewById<ImageView>(R.id.start_end_tip_img).isSelected = true
                view.findViewById<TextViewApp>(R.id.action_text_left).text = "暂停等待"
                this.timerUtil?.startTimer(getMContext(), 0L)
            } else {
                view.findViewById<ImageView>(R.id.start_end_tip_img).isSelected = false
                view.findViewById<TextViewApp>(R.id.action_text_left).text = "开始等待"
            }
        } else {
            this.timeDuration = 0
            view.findViewById<ImageView>(R.id.start_end_tip_img).isSelected = false
            view.findViewById<TextViewApp>(R.id.action_text_left).text = "开始等待"
        }
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).text = "已等待${FormatTimeUtil.formatTimeMinuteAndSecond(this.timeDuration)}"
        // The waiting toggle in this state goes through XingchengStartEndClickListener instead of
        // StartEndClickListener.
        view.findViewById<LinearLayout>(R.id.action_left_layout).setOnClickListener(XingchengStartEndClickListener(view, this, isPlay, info))

        view.findViewById<LinearLayout>(R.id.action_right_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.action_text_right).text = "已到达目的地"
        view.findViewById<TextViewApp>(R.id.action_tip_text_right).text = "全程${getDistanceKm()}公里，预计${getDurationMinute()}分钟到达"
        // Arrival at the destination is handled by XingchengArriveClickListener with this
        // fragment, isPlay and the order.
        view.findViewById<LinearLayout>(R.id.action_right_layout).setOnClickListener(XingchengArriveClickListener(this, isPlay, info))
        timerUtilRequest?.startTimer(getMContext(), requestDuration, requestDuration)
    }

    fun initViewTypeXingchengWancheng(info: OrderInfoBean, isPlay: Boolean = false) {
        val view = getMView()
        if (isPlay) {
            AudioVibratorUtils.playVoice(getMContext().applicationContext, true, 7, true)
        }
        // Unlike the earlier states, stopRecord has no status guard here, so every poll that
        // redraws this state posts the stop event again.
        stopRecord(info)
        this.timerUtil?.cancelTime()
        this.timerUtilRequest?.cancelTime()
        this.status = STATUS_XINGCHENGWANCHENG
        view.findViewById<LinearLayout>(R.id.yuliu_shouji_layout).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.jiedan_root_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.heji_tip_text).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.money_tip_text).text = "${AppUtil.formatPrice(info.orderSum)}"
        if (info.orderDriverList.isNotEmpty()) {
            val planInfo = info.orderDriverList[0].orderDriverRouteInfo
            view.findViewById<TextViewApp>(R.id.daijia_tip_text).text = "共行驶${AppUtil.formatPrice(planInfo.totalDistance)}公里，用时${AppUtil.formatPrice(planInfo.totalDuration)}分钟"
        }
        view.findViewById<LinearLayout>(R.id.daijia_info_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.daijia_text).text = if (!info.userInfo.nickname.isNullOrEmpty()) info.userInfo.nickname else info.userInfo.name
        view.findViewById<TextViewApp>(R.id.bodahaoma).visibility = View.VISIBLE
        setHeaderTitle("代驾完成")
        view.findViewById<ImageView>(R.id.daohang_tip_img).visibility = View.GONE

        // The left layout is hidden while its label, total-cost tip and CashPayClickListener are
        // still set.
        view.findViewById<LinearLayout>(R.id.action_left_layout).visibility = View.GONE
        view.findViewById<ImageView>(R.id.start_end_tip_img).visibility = View.GONE
        view.findViewById<TextViewApp>(R.id.action_text_left).text = "现金支付"
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).visibility = View.VISIBLE
        // formatPriceWithRmb is used for the total here, while the other states format orderSum
        // with formatPrice.
        view.findViewById<TextViewApp>(R.id.action_tip_text_left).text = "总费用${AppUtil.formatPriceWithRmb(info.orderSum)}"
        view.findViewById<LinearLayout>(R.id.action_left_layout).setOnClickListener(CashPayClickListener(this, isPlay, info))
        view.findViewById<LinearLayout>(R.id.action_right_layout).visibility = View.VISIBLE
        view.findViewById<TextViewApp>(R.id.action_text_right).text = "已现金支付"
        // In this state the duration reads as elapsed rather than estimated; setDistanceAndTime
        // uses the same wording for STATUS_XINGCHENGWANCHENG.
        view.findViewById<TextViewApp>(R.id.action_tip_text_right).text = "全程${getDistanceKm()}公里，用时${getDurationMinute()}分钟"
        view.findViewById<LinearLayout>(R.id.action_right_layout).setOnClickListener(CashPaidClickListener(this, isPlay, info))

        // Polling continues in the finished state, so a later server change to 10 or 11 still
        // leaves the screen.
        timerUtilRequest?.startTimer(getMContext(), requestDuration, requestDuration)
    }

    override fun initView(view: View) {
        // Both timers are created here, before any initViewType can start them.
        timerUtil = TimerUtil(TimerTickListener(view, this))
        // Each period adds 10 to timeDurationRequest and fetches the order again. An empty orderId
        // stops the poll instead.
        timerUtilRequest = TimerUtil(object : TimerUtil.TimerListener {
            override fun periodTime() {
                timeDurationRequest += 10
                if (orderId.isNotEmpty()) {
                    requestData()
                } else {
                    timerUtilRequest?.cancelTime()
                }
            }

        })
        // Posted to the root so the parent calls run after this view is laid out. A marker is set
        // for each known address, and navigation is initialized only when both addresses exist.
        view.findViewById<NestedScrollView>(R.id.root_layout).post {
            if (parentFragment != null && parentFragment is MainFragment) {
                if (startAddressEvent != null) {
                    (parentFragment as MainFragment).setMapMarkerStart(startAddressEvent!!.latitude, startAddressEvent!!.longitude)
                }
                if (endAddressEvent != null) {
                    (parentFragment as MainFragment).setMapMarkerEnd(endAddressEvent!!.latitude, endAddressEvent!!.longitude)
                }
                if (startAddressEvent != null && endAddressEvent != null) {
                    (parentFragment as MainFragment).initNavi(startAddressEvent!!.latitude, startAddressEvent!!.longitude, endAddressEvent!!.latitude, endAddressEvent!!.longitude)
                }
            }
        }
        // The start address name and the full sentence containing it go to AppUtil.putStrSearch
        // with R.color.main_color.
        if (startAddressEvent != null) {
            val str = startAddressEvent!!.addressName
            val strAll = "将在 $str 出发"
            view.findViewById<TextViewApp>(R.id.chufadi_text).text = AppUtil.putStrSearch(getMContext(), str, strAll, R.color.main_color, true)
        }
        // Without an end address the whole destination row is hidden.
        if (endAddressEvent != null) {
            val str = endAddressEvent!!.addressName
            view.findViewById<TextViewApp>(R.id.mudidi_text).text = str
        } else {
            view.findViewById<LinearLayout>(R.id.mudidi_layout).visibility = View.GONE
        }
        view.findViewById<LinearLayout>(R.id.feiyong_layout).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            // Opens FeiyongShowActivity with the entry type from the sticky event, not the one
            // from the arguments.
            FeiyongShowActivity.newInstance(getMContext(), eventEntryType, orderId)
        }
        // Only contact data comes from the preloaded order; the status views are drawn after
        // requestData returns.
        if (info != null) {
            initViewData(info!!)
        }
    }

    override fun requestSearchData(isFirst: Boolean) {
        // Skipped until the root is initialized, and also when orderId is empty.
        if (!isInitRoot()) return
        if (this.orderId.isNotEmpty()) {
            requestData()
        }
    }

    /**
     * Shows the empty-layout loader before the first fetch. errorInfoCommon and nextInfoCommon in
     * requestData receive this fragment.
     */
    override fun initData() {
        if (this.orderId.isNotEmpty()) {
            showEmptyLoading()
            requestData()
        }
    }

    /**
     * Same as initData: shows the loader and fetches again when an order id exists.
     */
    override fun retry() {
        if (this.orderId.isNotEmpty()) {
            showEmptyLoading()
            requestData()
        }
    }

    /**
     * Stays -1 until the first initViewType call. Because of this, the first state drawn always
     * counts as newly entered, and the guarded startRecord calls run.
     */
    var status = -1

    /**
     * Set from orderDetail.driverNum on each response. Any value above 1 turns on filtering of
     * orderDriverList.
     */
    private var driverNum = 1
    private fun isDuoDaijia(): Boolean {
        return driverNum > 1
    }

    /**
     * Requests RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. On grant, it posts a RecordOrderEvent with
     * the order id and starts the shared RecordManager only from IDLE or STOP, so a running or
     * paused recorder is left alone. Both denial paths show the same settings dialog.
     */
    private fun startRecord(info: OrderInfoBean) {
        StringUtil.requestPermissions(getMContext(), object: BasePermission {
            override fun grantPermission(permissionName: String) {
                val event = MainActivity.RecordOrderEvent()
                event.orderId = info.id
                EventBusUtil.post(event)
                if (RecordManager.getInstance().state == RecordHelper.RecordState.IDLE || RecordManager.getInstance().state == RecordHelper.RecordState.STOP) {
                    RecordManager.getInstance().start()
                }
            }

            override fun deniedAskPermission(permissionName: String) {
                PermissionUtil.showPermissionDialog(getMContext(), "需要访问 \"录音权限和读写文件存储权限\", 请到 \"应用信息 -> 权限\" 中设置！")
            }

            override fun deniedNoAskPermission(permissionName: String) {
                PermissionUtil.showPermissionDialog(getMContext(), "需要访问 \"录音权限和读写文件存储权限\", 请到 \"应用信息 -> 权限\" 中设置！")
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    }

    /**
     * Posts the order id and then pauses the recorder without checking its current state.
     */
    private fun pauseRecord(info: OrderInfoBean) {
        val event = MainActivity.RecordOrderEvent()
        event.orderId = info.id
        EventBusUtil.post(event)
        RecordManager.getInstance().pause()
    }

    /**
     * Posts the order id and then resumes the recorder without checking its current state.
     */
    private fun resumeRecord(info: OrderInfoBean) {
        val event = MainActivity.RecordOrderEvent()
        event.orderId = info.id
        EventBusUtil.post(event)
        RecordManager.getInstance().resume()
    }

    private fun stopRecord(info: OrderInfoBean) {
        val event = MainActivity.RecordOrderEvent()
        event.orderId = info.id
        // Only stopping marks the event with isRequest set. Pause and resume post the id alone.
        event.isRequest = true
        EventBusUtil.post(event)
        RecordManager.getInstance().stop()
    }

    /**
     * Grows by 10 on each poll tick.
     */
    private var timeDurationRequest = 0
    /**
     * Poll period of 10 000 ms, used as both the first delay and the repeat interval.
     */
    internal val requestDuration = 10 * 1000L

    /**
     * Fetches the order, reduces it to this driver's view, then redraws: initViewData first, then
     * the one initViewType method for its status.
     */
    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().orderInfo(this.orderId), mContext, this, object : HttpObserver<OrderInfoBean>(mContext) {
            override fun next(t: BaseResponse<OrderInfoBean>) {
                // Called with this fragment on every successful response, before the data is
                // checked for null.
                BaseRequestUtil.nextInfoCommon(getMContext(), this@OrderDealFragment, null)
                val info = t.data
                if (info != null) {
                    driverNum = info.orderDetail.driverNum
                    val userId = getUserId(getMContext())
                    // Walks the list from the end so removeAt does not shift entries still to be
                    // visited. For example, with drivers [A, me, B], B is removed at 2, me at 1 is
                    // kept and its status, income, couponSum and actualPaymentSum are copied onto
                    // the order, then A is removed at 0, leaving [me].
                    if (isDuoDaijia() && info.orderDriverList.isNotEmpty()) {
                        for (position in info.orderDriverList.size - 1 downTo 0) {
                            val task = info.orderDriverList[position]
                            //只保留自己的单子
                            if (task.driverId != userId) {
                                info.orderDriverList.removeAt(position)
                            } else {
                                info.status = task.status
                                info.orderSum = task.income
                                info.couponSum = task.couponSum
                                info.actualPaymentSum = task.actualPaymentSum
                            }
                        }
                    }

                    initViewData(info)
                    // Status 10 opens DaijiaDetailActivity and finishes the host; status 11 does
                    // the same after a toast. Any other value leaves the current view unchanged.
                    when (info.status) {
                        STATUS_DENGDAIJIEDAN -> {
                            initViewTypeDengdaijiedan(info)
                        }
                        STATUS_QIANWANGCHUFADI -> {
                            initViewTypeQianwangchufadi(info)
                        }
                        STATUS_DENGDAIKEHU -> {
                            initViewTypeDengdaiKehu(info)
                        }
                        STATUS_XINGCHENGJINXINGZHONG -> {
                            initViewTypeXingchengJinxingzhong(info)
                        }
                        STATUS_XINGCHENGWANCHENG -> {
                            initViewTypeXingchengWancheng(info)
                        }
                        10 -> {
                            DaijiaDetailActivity.newInstance(getMContext(), this@OrderDealFragment.orderId)
                            getMContext().finish()
                        }
                        11 -> {
                            getMContext().showToast("代驾已取消")
                            DaijiaDetailActivity.newInstance(getMContext(), this@OrderDealFragment.orderId)
                            getMContext().finish()
                        }
                    }
                }
            }

            override fun error(errorInfo: String?) {
                // Failures go to errorInfoCommon with this fragment. The poll keeps running.
                BaseRequestUtil.errorInfoCommon(getMContext(), this@OrderDealFragment, errorInfo, null)
            }
        })
    }

    /**
     * Metres and seconds as given by setDistanceAndTime, both 0 until the first call.
     */
    private var distance = 0
    private var duration = 0

    private fun getDistanceKm(): String {
        // Metres become kilometres before formatting, so 12345 becomes formatPrice(12.345).
        return AppUtil.formatPrice(distance.toDouble() / 1000)
    }

    private fun getDurationMinute(): String {
        // Seconds times 1000 become milliseconds for getMinuteByMs. The Int product wraps above 2
        // 147 483 seconds.
        return FormatTimeUtil.getMinuteByMs(duration * 1000)
    }


    fun setDistanceAndTime(distance: Int, duration: Int) {
        // Ignored before the root is initialized, so earlier values are dropped and the tips keep
        // showing 0 until the next call. Otherwise it stores both values and rewrites only the tip
        // that belongs to the current status.
        if (!isInitRoot()) return
        this.distance = distance
        this.duration = duration
        when (status) {
            STATUS_DENGDAIJIEDAN, STATUS_QIANWANGCHUFADI -> {
                getMView().findViewById<TextViewApp>(R.id.daijia_tip_text).text = "全程${getDistanceKm()}公里，预计${getDurationMinute()}分钟到达"
            }
            STATUS_DENGDAIKEHU, STATUS_XINGCHENGJINXINGZHONG -> {
                getMView().findViewById<TextViewApp>(R.id.action_tip_text_right).text = "全程${getDistanceKm()}公里，预计${getDurationMinute()}分钟到达"
            }
            STATUS_XINGCHENGWANCHENG -> {
                getMView().findViewById<TextViewApp>(R.id.action_tip_text_right).text = "全程${getDistanceKm()}公里，用时${getDurationMinute()}分钟"
            }
        }
    }


    private fun initViewData(info: OrderInfoBean) {
        val view = getMView()
        // Uses orderDetail.tel when authorType is 1 or 2 or type is 2. Otherwise it uses the
        // user's phone, falling back to account when phone is null or empty.
        val phone = if (info.authorType == 2 || info.type == 2) {
            info.orderDetail.tel
        } else {
            if (info.authorType == 1) {
                info.orderDetail.tel
            } else {
                if (!info.userInfo.phone.isNullOrEmpty()) {
                    info.userInfo.phone
                } else {
                    info.userInfo.account
                }
            }
        }

        view.findViewById<TextViewApp>(R.id.yuliu_shouji_text).text = "客户手机号：$phone"
        // The same number feeds both the label and CallPhoneClickListener, so the dialled number
        // always matches the one shown.
        view.findViewById<TextViewApp>(R.id.bodahaoma).setOnClickListener(CallPhoneClickListener(phone, this, info))
    }


    override fun getLayoutId(): Int {
        return R.layout.main_fragment_order_deal
    }


    /**
     * Sticky carrier read by eventInfo. Every field is optional, and a null phone becomes an empty
     * string there.
     */
    class HujiaoDaijiaEvent {
        var endAddressEvent: SearchAddressEvent? = null
        var shopInfo: PersonInfoBean? = null
        var startAddressEvent: SearchAddressEvent? = null
        var entryType = 0
        var phone: String? = null

        var info: OrderInfoBean? = null
    }
}
