/*
 * Loads one driving order by its id and either hands off to the order-handling screen, when the
 * current driver already has it in progress, or fills this detail page with it. newInstance stores
 * the id and entry type in the arguments, and onCreate reads them back. initData, retry and
 * requestSearchData all funnel into requestData. On success, requestData trims multi-driver orders
 * down to the current driver's entry, then either calls toOrderDeal and finishes the host
 * activity, or calls initViewData. The orderId field drives both the request and the fee screen,
 * while driverNum is only set once a response has been rendered.
 */
package vellanor.hzy.app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import vellanor.hzy.app.R

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.order.OrderUtil

import kotlinx.android.synthetic.main.main_fragment_daijia_detail.view.*

class DaijiaDetailFragment : BaseFragment() {
    // Read from the arguments in onCreate, with 0 when the key is missing.
    private var entryType: Int = 0
    // Empty until onCreate copies it from the arguments, so it must be set before requestData
    // runs.
    private var orderId: String = ""
    // Holds 1 until initViewData overwrites it from the order detail, so isDuoDaijia only reflects
    // the loaded order after the first successful response.
    private var driverNum: Int = 1

    override fun getEmptyLayout(): View {
        return mView.root_layout
    }

    // True for type 2 or authorType 1 or 2; for example, type 1 with authorType 2 gives true. It
    // chooses the order's own tel as the number to call and, in toOrderDeal, whether shop info is
    // passed.
    private fun isDaibaoyang(info: OrderInfoBean): Boolean {
        return info.type == 2 || info.authorType == 1 || info.authorType == 2
    }

    companion object {
        /**
         * The bundle keys here must match the ones onCreate reads back, or the fragment starts
         * with an empty orderId.
         */
        fun newInstance(orderId: String, entryType: Int = 0): DaijiaDetailFragment {
            val fragment = DaijiaDetailFragment()
            val bundle = Bundle()
            bundle.putInt("entryType", entryType)
            bundle.putString("orderId", orderId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_daijia_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // getInt falls back to 0 when the key is absent, which matches the field's default.
            entryType = bundle.getInt("entryType")
            orderId = bundle.getString("orderId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Hidden pages skip root setup here, and setUserVisibleHint performs it later when they
        // become visible.
        if (isUserVisible()) {
            initRootLayout()
        }
        return mView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The visibility hint can arrive before the view exists, so nothing is touched until the
        // view is initialised.
        if (!isInitView()) {
            return
        }
        if (isUserVisible()) {
            // The isInitRoot check keeps a page that is shown again from being set up a second
            // time.
            if (!isInitRoot()) {
                initRootLayout()
            }
        }
    }

    override fun initView(mView: View) {
        // Touch is disabled on the rating stars, so they only display the stored score.
        mView.pingjia_content_root_layout.star_content.setAllowTouch(false)
    }

    override fun requestSearchData(isFirst: Boolean) {
        // isFirst is not used; a refresh before the root is set up is dropped rather than sent
        // early.
        if (!isInitRoot()) {
            return
        }
        requestData()
    }

    override fun initData() {
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData() {
        //<editor-fold defaultstate="collapsed" desc="获取已接单订单详情信息">
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().orderInfo(
                orderId
            ), mContext, this, object : HttpObserver<OrderInfoBean>(mContext) {
                override fun next(t: BaseResponse<OrderInfoBean>) {
                    // When data is null, neither the redirect nor initViewData runs.
                    t.data?.apply {
                        // The list is walked backwards so that removeAt does not shift indexes
                        // that are still to be visited. For example, [A, me, B] loses B at i=2,
                        // keeps me at i=1 and loses A at i=0, leaving [me]. The kept entry's
                        // status and amounts are copied onto the order.
                        if (orderDetail.driverNum > 1) {// 多代驾订单
                            val userId = getUserId(mContext)
                            if (orderDriverList.isNotEmpty()) {
                                for (i in orderDriverList.size - 1 downTo 0) {
                                    val driverInfo = orderDriverList[i]
                                    if (driverInfo.driverId != userId) {
                                        orderDriverList.removeAt(i)
                                    } else {//保存自己的状态，收入金额
                                        status = driverInfo.status
                                        orderSum = driverInfo.income
                                        couponSum = driverInfo.couponSum
                                        actualPaymentSum = driverInfo.actualPaymentSum
                                    }
                                }
                            }
                            // This check runs after the driver's own status has been copied over,
                            // so for multi-driver orders it tests this driver's progress. The
                            // return skips rendering, because the activity is being closed.
                            if (OrderUtil.isOrderJinxingz(this)) {// 同一个订单，如果我已抢单，显示为已抢单状态
                                toOrderDeal(this)
                                mContext.finish()
                                return
                            }
                        } else {
                            if (OrderUtil.isOrderJinxingz(this)) {// 同一个订单，如果我已抢单，显示为已抢单状态
                                toOrderDeal(this)
                                mContext.finish()
                                return
                            }
                        }
                        // The common success handling runs only when the page stays open and is
                        // about to be filled.
                        BaseRequestUtil.nextInfoCommon(mContext, this@DaijiaDetailFragment, null)
                        initViewData(this)
                    }
                }

                override fun error(errorInfo: String?) {
                    // A failed request goes to the shared error handling with this fragment as the
                    // target.
                    BaseRequestUtil.errorInfoCommon(mContext, this@DaijiaDetailFragment, errorInfo, null)
                }
            })
        //</editor-fold>
    }

    /*
    * 跳转到订单处理页面
    * */
    private fun toOrderDeal(info: OrderInfoBean) {
        // Always builds the start point. A destination is added only for single-driver orders
        // whose end latitude is not 0.0. The number to call falls back from phone to account,
        // except for daibaoyang orders, which use tel. Type 2 orders also carry a shop holding
        // only shopId.
        val searchAddressOriginalEvent = SearchAddressEvent()
        val orderDetailBean = info.orderDetail
        searchAddressOriginalEvent.addressCity = orderDetailBean.startLocationAddr
        searchAddressOriginalEvent.addressName = orderDetailBean.startAddr
        searchAddressOriginalEvent.latitude = orderDetailBean.startLat
        searchAddressOriginalEvent.longitude = orderDetailBean.startLon
        var searchAddressDestinationEvent: SearchAddressEvent? = null
        // Multi-driver orders get no destination, which matches the hidden destination row in
        // initViewData.
        if (orderDetailBean.driverNum <= 1) {
            // An end latitude of exactly 0.0 is treated as no destination being set.
            if (orderDetailBean.endLat != 0.0) {
                searchAddressDestinationEvent = SearchAddressEvent()
                searchAddressDestinationEvent.addressCity = orderDetailBean.endLocationAddr
                searchAddressDestinationEvent.addressName = orderDetailBean.endAddr
                searchAddressDestinationEvent.latitude = orderDetailBean.endLat
                searchAddressDestinationEvent.longitude = orderDetailBean.endLon
            }
        }
        val userInfoBean = info.userInfo
        var shopInfo: PersonInfoBean? = null
        var toNumber = if (userInfoBean.phone.isNullOrEmpty()) userInfoBean.account else userInfoBean.phone
        if (isDaibaoyang(info)) {
            toNumber = orderDetailBean.tel
            if (info.type == 2) {
                shopInfo = PersonInfoBean()
                shopInfo.id = info.shopId
            }
        }
        OrderDealActivity.newInstance(
            mContext,
            info.id,
            searchAddressOriginalEvent,
            searchAddressDestinationEvent,
            shopInfo,
            toNumber,
            info.type,
            "",
            info
        )
    }

    private fun isDuoDaijia(): Boolean {
        return driverNum > 1
    }

    private fun initViewData(info: OrderInfoBean) {
        val orderDetailBean = info.orderDetail
        // This must be assigned before isDuoDaijia is called just below, since that method reads
        // this field.
        driverNum = orderDetailBean.driverNum
        val userId = getUserId(mContext)
        if (isDuoDaijia()) {
            // The same own-entry trimming as in requestData. Entries for other drivers are
            // dropped, and the current driver's status and amounts replace the order-level values.
            if (info.orderDriverList.isNotEmpty()) {
                for (i in info.orderDriverList.size - 1 downTo 0) {
                    val driverInfo = info.orderDriverList[i]
                    if (driverInfo.driverId != userId) {
                        info.orderDriverList.removeAt(i)
                    } else {//保存自己的状态，收入金额
                        info.status = driverInfo.status
                        info.orderSum = driverInfo.income
                        info.couponSum = driverInfo.couponSum
                        info.actualPaymentSum = driverInfo.actualPaymentSum
                    }
                }
            }
        }
        // Posting defers the map work until the view has been laid out. Markers and a route are
        // drawn only when the parent is MainFragment, and the route is planned only when a
        // destination exists.
        mView.root_layout.post {
            // 如果地图碎片显示，则初始化一些信息
            parentFragment?.apply {
                if (this is MainFragment) {
                    val searchAddressOriginalEvent = SearchAddressEvent()
                    val orderDetailBean = info.orderDetail
                    searchAddressOriginalEvent.addressCity = orderDetailBean.startLocationAddr
                    searchAddressOriginalEvent.addressName = orderDetailBean.startAddr
                    searchAddressOriginalEvent.latitude = orderDetailBean.startLat
                    searchAddressOriginalEvent.longitude = orderDetailBean.startLon
                    var searchAddressDestinationEvent: SearchAddressEvent? = null
                    if (orderDetailBean.driverNum <= 1) {
                        if (orderDetailBean.endLat != 0.0) {
                            searchAddressDestinationEvent = SearchAddressEvent()
                            searchAddressDestinationEvent.addressCity = orderDetailBean.endLocationAddr
                            searchAddressDestinationEvent.addressName = orderDetailBean.endAddr
                            searchAddressDestinationEvent.latitude = orderDetailBean.endLat
                            searchAddressDestinationEvent.longitude = orderDetailBean.endLon
                        }
                    }
                    this.setMapMarkerStart(
                        searchAddressOriginalEvent.latitude,
                        searchAddressOriginalEvent.longitude
                    )
                    if (searchAddressDestinationEvent != null) {
                        this.setMapMarkerEnd(
                            searchAddressDestinationEvent.latitude,
                            searchAddressDestinationEvent.longitude
                        )
                        // 路线规划
                        this.routePlan(
                            searchAddressOriginalEvent.latitude,
                            searchAddressOriginalEvent.longitude,
                            searchAddressDestinationEvent.latitude,
                            searchAddressDestinationEvent.longitude
                        )
                    }
                }
            }
        }
        // The status text is derived from the order after any own-entry status has been copied
        // over.
        mView.order_status_text.text = OrderUtil.getOrderStatusTipText(info)

        /*
        * 是否显示
        * */
        mView.zhifu_layout.visibility = View.VISIBLE

        mView.zhifu_layout.setOnClickListener {
            // isFastClick acts as a debounce, so repeated taps do not open the fee screen several
            // times.
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            // Uses the orderId field from the arguments, not info.id from the response.
            FeiyongShowActivity.newInstance(mContext, 0, orderId)
        }

        // For multi-driver orders, orderSum has already been replaced by this driver's income.
        mView.real_price_text.text = "${AppUtil.formatPrice(info.orderSum)}"

        mView.daijia_info_layout.visibility = View.VISIBLE

        val userInfo = info.userInfo
        mView.daijia_text.text =
            if (userInfo.nickname.isNullOrEmpty()) userInfo.name else userInfo.nickname

        // 代保养类订单拨打下单时填写的电话，否则拨打用户手机号或账号
        val toNumber = if (isDaibaoyang(info)) {
            orderDetailBean.tel
        } else {
            if (userInfo.phone.isNullOrEmpty()) userInfo.account else userInfo.phone
        }
        mView.bodahaoma.setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            AppUtil.callPhoneToActivity(mContext, toNumber)
        }

        // 客户信息
        mView.chufadi_text.text = orderDetailBean.startAddr
        // Both addresses are set, but the destination row is hidden for multi-driver orders, or
        // when the end latitude is 0.0, following the same rule as toOrderDeal.
        mView.mudidi_text.text = orderDetailBean.endAddr
        if (isDuoDaijia()) {
            mView.mudidi_layout.visibility = View.GONE
        } else {
            if (orderDetailBean.endLat == 0.0) {
                mView.mudidi_layout.visibility = View.GONE
            }
        }

        // Shows the same number that both the call button and this row dial.
        mView.yuliu_shouji_text.text = "客户电话：${toNumber}"
        mView.yuliu_shouji_layout.visibility = View.VISIBLE

        mView.yuliu_shouji_layout.setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            AppUtil.callPhoneToActivity(mContext, toNumber)
        }
        mView.dingdanbianhao_text.text = "订单编号：${info.id}"
        // Tapping the order number copies info.id to the clipboard and shows a confirmation text.
        mView.dingdanbianhao_text.setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            AppUtil.copy(mContext, info.id, "订单编号已复制")
        }
        mView.zhifufangshi_text.visibility = View.VISIBLE
        mView.zhifufangshi_text.text = "支付方式：${OrderUtil.getPaymentTypeTipText(info)}"
        mView.baoxiandan_text.text = "我的保险单：${info.insuranceNo}"
        // Tapping copies the insurance number, using the same debounce as the other taps.
        mView.baoxiandan_text.setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            AppUtil.copy(mContext, info.insuranceNo, "保险单已复制")
        }
        // Only completed orders show the rating block. A non-zero isComment fills in the comment
        // text and stars, and 0 shows the no-rating tip instead. Any order that is not complete
        // hides the whole block.
        if (OrderUtil.isCompletedOrder(info)) {
            if (info.isComment != 0) {//显示评价状态
                mView.pingjia_content_root_layout.visibility = View.VISIBLE
                mView.pingjia_content_root_layout.pingjia_content_layout.visibility = View.VISIBLE
                mView.pingjia_content_root_layout.pingjia_no_tip_text.visibility = View.GONE
                mView.pingjia_content_root_layout.pinglun_content_text.text = info.commentInfo.content
                // The score is passed through formatPrice and parsed back to a Float for the star
                // widget.
                mView.pingjia_content_root_layout.star_content.setMark(
                    AppUtil.formatPrice(info.commentInfo.score).toFloat()
                )
            } else {
                mView.pingjia_content_root_layout.visibility = View.VISIBLE
                mView.pingjia_content_root_layout.pingjia_content_layout.visibility = View.GONE
                mView.pingjia_content_root_layout.pingjia_no_tip_text.visibility = View.VISIBLE
            }
        } else {
            mView.pingjia_content_root_layout.visibility = View.GONE
        }
    }
}
