/*
 * Shows one user's orders as a paged list, filtered by the entryType and requestType read from the
 * fragment arguments, with pull-to-refresh, load-more, tap-to-open and long-press delete. The
 * content is built only once the fragment is visible, either in onCreateView or later in
 * setUserVisibleHint, and initData then loads the first page. Every page request goes through
 * requestData, and each successful response is applied by initViewData, which reshapes orders that
 * have several drivers and appends the rows to mList, the list that backs the adapter. When the
 * fragment resumes after its first visible resume, it posts a RefreshOrderEvent; eventInfo handles
 * such events by reloading every loaded row or by rebinding one order.
 */
package vellanor.hzy.app.main

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import vellanor.hzy.app.R
import vellanor.hzy.app.common.AppTipDialogFragment

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.ExecutorObj
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.order.OrderUtil
import hzy.app.networklibrary.util.toSumTime3
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView
import hzy.app.networklibrary.view.layoutmanage.ScrollLinearLayoutManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderListFragment : BaseFragment() {
    /**
     * Built in initView from mList. It stays null until then, so every use goes through ?. calls.
     */
    var mAdapter: BaseRecyclerAdapter<OrderInfoBean>? = null
    val mList = ArrayList<OrderInfoBean>()
    /**
     * Both defaults are 0. onCreate overwrites them with Bundle.getInt, which also yields 0 when a
     * key is missing.
     */
    private var entryType = ENTRY_TYPE_DAIJIA
    private var requestType = REQUEST_TYPE_WEIZHIFU

    /**
     * Makes onResume skip the refresh event on the first resume after the content is built,
     * because initData has just loaded that data.
     */
    private var isFirstResume = true
    /**
     * Hands the list's root layout to BaseFragment as the view for its empty and loading states.
     */
    override fun getEmptyLayout(): View {
        return mView.findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            entryType = it.getInt("entryType")
            requestType = it.getInt("requestType")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // A fragment that is not yet visible defers building its content to setUserVisibleHint.
        if (isUserVisible) {
            initRootLayout()
        }
        return mView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //视图没有初始化完成
        if (isInitView.not()) {
            return
        }
        // isInitRoot stops a second build when visibility toggles again.
        if (isUserVisible && isInitRoot.not()) {
            initRootLayout()
        }
    }

    override fun initData() {
        showEmptyLoading()
        requestData(true)
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_recycler_srl
    }

    override fun initView(mView: View) {
        mView.findViewById<LinearLayout>(R.id.root_layout).setBackgroundColor(mView.resources.getColor(R.color.gray_f5))
        // A pull refresh reloads from page 1, while load-more asks for the page held in pageNum.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            requestData(true)
        }
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadmoreListener {
            requestData(false)
        }
        mAdapter = initMainRecyclerAdapter(mView.findViewById<HeaderRecyclerView>(R.id.recycler_view), mList)
    }

    /**true表示刷新 false表示加载更多*/
    private fun requestData(isFirst: Boolean, pageSize: Int = 10) {
        if (isFirst) {
            // pageNum is reset only for a refresh. Load-more reuses the value initViewData stored
            // after the last success.
            pageNum = 1
        }
        BaseRequestUtil.requestApiPageList(
            BaseRequestUtil.httpApi.orderList(null, pageNum, entryType, null, getUserId(mContext), pageSize, requestType),
            mContext, this, object : HttpObserver<BasePageInfoBean<OrderInfoBean>>(mContext) {
                override fun next(t: BaseResponse<BasePageInfoBean<OrderInfoBean>>) {
                    // Passes the refresh layout to the shared success handler before the rows are
                    // applied. A null data field leaves the list as it was.
                    BaseRequestUtil.nextInfoCommon(mContext, this@OrderListFragment, this@OrderListFragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
                    t.data?.let { initViewData(it) }
                }

                override fun error(errorInfo: String?) {
                    // Failures go to the shared error handler and leave mList and pageNum
                    // untouched.
                    BaseRequestUtil.errorInfoCommon(mContext, this@OrderListFragment, errorInfo, this@OrderListFragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
                }
            })
    }

    private fun initViewData(data: BasePageInfoBean<OrderInfoBean>) {
        // The response's own page number decides replace versus append, not the isFirst flag given
        // to requestData.
        val isFirst = data.pageNum == 1
        // pageNum is set only after a successful response, to the page after the pages of 10 it
        // held (a full reload of 30 rows as page 1 gives 4), so it always holds the next page to ask for.
        pageNum = data.pageNum + data.list.size / 10
        isLastPage = data.isIsLastPage
        // Load-more is turned off once the server reports the last page, and a later refresh can
        // turn it back on.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(isLastPage.not())
        if (isFirst) {
            mList.clear()
        }
        val userId = getUserId(mContext)
        // For orders with more than one driver, only this user's entry is kept in orderDriverList,
        // and its status, income, coupon and payment are copied onto the order. For example, [A,
        // me, B] becomes [me], with orderSum set to my income. If the user is absent, the list
        // ends up empty and the order fields stay unchanged.
        data.list.forEach {
            if (it.orderDetail.driverNum > 1 && it.orderDriverList.isNotEmpty()) {
                // Walking backwards lets removeAt drop entries without shifting the indices still
                // to be visited.
                for (index in it.orderDriverList.size - 1 downTo 0) {
                    val info = it.orderDriverList[index]
                    if (info.driverId == userId) {
                        it.status = info.status
                        it.orderSum = info.income
                        it.couponSum = info.couponSum
                        it.actualPaymentSum = info.actualPaymentSum
                    } else {
                        it.orderDriverList.removeAt(index)
                    }
                }
            }
        }
        // The old size is captured before addAll and becomes the start of the inserted range. For
        // example, 10 rows plus 10 new ones notify positions 10 to 19.
        val size = mList.size
        mList.addAll(data.list)
        if (isFirst) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter?.notifyItemRangeInserted(size, data.list.size)
        }
        // Only a list that is still empty after applying the page switches to the no-data view.
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
    }

    //是否是带保养订单
    fun isDaibaoyang(info: OrderInfoBean?): Boolean {
        // A null info gives false, since each null comparison fails.
        return info?.type == 2 || info?.authorType == 1 || info?.authorType == 2
    }

    private fun initMainRecyclerAdapter(
        recyclerView: RecyclerView,
        list: ArrayList<OrderInfoBean>
    ): BaseRecyclerAdapter<OrderInfoBean> {
        // An 8dp top padding with clipToPadding off leaves a gap above the first row that scrolls
        // away with the content.
        val paddingTop = AppUtil.dp2px(8f)
        recyclerView.clipToPadding = false
        recyclerView.setPadding(0, paddingTop, 0, 0)
        val mAdapter =
            object : BaseRecyclerAdapter<OrderInfoBean>(R.layout.main_item_order_list, list) {
                override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                    return MainViewHolder(view)
                }

                override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                    if (holder is MainViewHolder) {
                        val view = holder.itemView
                        // Binds from the list passed in, which is mList.
                        val bean = list[position]
                        view.findViewById<TextViewApp>(R.id.time_text_daijia).text = bean.createTime.toSumTime3()
                        view.findViewById<TextViewApp>(R.id.money_tip_text).text = AppUtil.RMBTip
                        view.findViewById<TextViewApp>(R.id.money_text).text = AppUtil.formatPrice(bean.orderSum)
                        // The amount is shown only for orders that OrderUtil reports as completed.
                        if (OrderUtil.isCompletedOrder(bean)) {
                            view.findViewById<TextViewApp>(R.id.money_tip_text).visibility = View.VISIBLE
                            view.findViewById<TextViewApp>(R.id.money_text).visibility = View.VISIBLE
                        } else {
                            view.findViewById<TextViewApp>(R.id.money_tip_text).visibility = View.GONE
                            view.findViewById<TextViewApp>(R.id.money_text).visibility = View.GONE
                        }
                        view.findViewById<TextViewApp>(R.id.chufadi_text_daijia).text =
                            bean.orderDetail.startAddr
                        view.findViewById<TextViewApp>(R.id.mudidi_text_daijia).text =
                            bean.orderDetail.endAddr
                        // The destination row is hidden for multi-driver orders or when no end
                        // latitude is set. The tap handler uses the same test to drop endInfo.
                        view.findViewById<LinearLayout>(R.id.mudidi_layout_daijia).visibility =
                            if (bean.orderDetail.driverNum > 1 || bean.orderDetail.endLat == 0.0) View.GONE else View.VISIBLE
                        // Maintenance orders show the order's own phone number. Other orders show
                        // the user's phone, or the account when the phone is null or empty.
                        val shouji = if (isDaibaoyang(bean)) {
                            bean.orderDetail.tel
                        } else {
                            if (bean.userInfo.phone.isNullOrEmpty()) {
                                bean.userInfo.account
                            } else {
                                bean.userInfo.phone
                            }
                        }
                        view.findViewById<TextViewApp>(R.id.yuliu_shouji_text).text = "客户电话：${shouji}"
                        // In-progress orders read "waiting for acceptance" or "in progress", and
                        // all others read "cancelled" or "completed". isSelected is set true only
                        // for orders in progress.
                        val isOrderJinxingzhong = OrderUtil.isOrderJinxingz(bean)
                        view.findViewById<TextViewApp>(R.id.status_tip_text).text =
                            if (isOrderJinxingzhong) {
                                if (OrderUtil.isDaijiedanOrder(bean)) "等待接单" else "进行中"
                            } else {
                                if (OrderUtil.isCanceledOrder(bean)) "已取消" else "已完成"
                            }
                        view.findViewById<TextViewApp>(R.id.status_tip_text).isSelected =
                            isOrderJinxingzhong
                        view.findViewById<TextViewApp>(R.id.order_number_text).text =
                            bean.insuranceNo
                        // Tapping the number copies insuranceNo to the clipboard, and isFastClick
                        // drops rapid repeat taps.
                        view.findViewById<TextViewApp>(R.id.order_number_text).setOnClickListener {
                            if (AppUtil.isFastClick()) {
                                return@setOnClickListener
                            }
                            AppUtil.copy(mContext, bean.insuranceNo, "保险单已复制")
                        }
                    }
                }
            }
        mAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                if (AppUtil.isFastClick()) {
                    return
                }
                val bean = list[position]
                // Orders in progress open OrderDealActivity with the start point, an optional end
                // point, an optional shop, the contact phone and the order itself. All other
                // orders open DaijiaDetailActivity by id.
                if (OrderUtil.isOrderJinxingz(bean)) {
                    val startInfo = SearchAddressEvent().apply {
                        this.addressCity = bean.orderDetail.startLocationAddr
                        this.addressName = bean.orderDetail.startAddr
                        this.latitude = bean.orderDetail.startLat
                        this.longitude = bean.orderDetail.startLon
                    }
                    val endInfo = if (bean.orderDetail.driverNum > 1 || bean.orderDetail.endLat == 0.0) {
                        null
                    } else {
                        SearchAddressEvent().apply {
                            this.addressCity = bean.orderDetail.endLocationAddr
                            this.addressName = bean.orderDetail.endAddr
                            this.latitude = bean.orderDetail.endLat
                            this.longitude = bean.orderDetail.endLon
                        }
                    }
                    // Repeats the phone rule used in binding, with the isDaibaoyang test written
                    // inline. Only type 2 orders also pass a shop built from shopId.
                    var shouji = if (bean.userInfo.phone.isNullOrEmpty()) {
                        bean.userInfo.account
                    } else {
                        bean.userInfo.phone
                    }
                    var shopInfo: PersonInfoBean? = null
                    if (bean.type == 2 || bean.authorType == 1 || bean.authorType == 2) {
                        shouji = bean.orderDetail.tel
                        if (bean.type == 2) {
                            shopInfo = PersonInfoBean().apply {
                                this.id = bean.shopId
                            }
                        }
                    }
                    OrderDealActivity.newInstance(
                        mContext,
                        bean.id,
                        startInfo,
                        endInfo,
                        shopInfo,
                        shouji,
                        bean.type,
                        "",
                        bean
                    )
                } else {
                    DaijiaDetailActivity.newInstance(mContext, bean.id)
                }
            }

            override fun onItemLongClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                val bean = list[position]
                // Only orders that OrderUtil allows to be deleted get the confirm dialog. The
                // long-press position is captured here and passed on to the delete request.
                if (OrderUtil.isCanDeleteOrder(bean)) {
                    val dialog = AppTipDialogFragment.newInstance("确定删除订单吗?")
                    dialog.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                        override fun onConfirmClick() {
                            requestDeleteData(bean, position)
                        }
                    })
                    dialog.show(mContext.supportFragmentManager, AppTipDialogFragment::class.java.name)
                }
            }
        })
        val mScrollLinearLayoutManager = ScrollLinearLayoutManager(mContext)
        mScrollLinearLayoutManager.orientation = RecyclerView.VERTICAL
        // A zero change duration makes notifyItemChanged rebind a row without a cross-fade.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = mScrollLinearLayoutManager
        mAdapter.setIsLongClick(true)
        recyclerView.adapter = mAdapter
        return mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls destroy on ExecutorObj, the same object that schedules the delayed refresh after a
        // delete.
        ExecutorObj.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Nothing runs until the content has been built, so isFirstResume is cleared only by a
        // resume that happens after the build.
        if (isInitRoot.not()) {
            return
        }
        if (isFirstResume.not()) {
            // The event carries an empty orderId, which eventInfo treats as a full reload.
            EventBusUtil.post(RefreshOrderEvent())
        }
        isFirstResume = false
    }

    /**
     * A blank orderId asks for a reload of every loaded row, and a set orderId asks for that
     * single row to be rebound. operateType is not read in this file.
     */
    class RefreshOrderEvent {
        var operateType = 0
        var orderId = ""
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshOrderEvent) {
        if (isInitRoot.not()) {
            return
        }
        if (event.orderId.isEmpty()) {
            // Reloads page 1 sized to everything loaded so far, which keeps the scroll depth. For
            // example, pageNum 2 requests 20 rows.
            requestData(true, pageNum * 10)
            return
        }
        // Searches from the end and rebinds only the first match from the data already in mList,
        // without fetching. An id that is not in the list is ignored.
        for (index in mList.size - 1 downTo 0) {
            val bean = mList[index]
            if (bean.id == event.orderId) {
                mAdapter?.notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Shows a loading dialog and then asks the server to delete the order. On success, the row at
     * the given position is removed locally with an animation, and the list switches to the
     * no-data view if it is now empty.
     */
    fun requestDeleteData(info: OrderInfoBean, position: Int) {
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.deleteOrder(info.id), mContext, this, object : HttpObserver<String>(mContext) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@OrderListFragment, null, 1)
                mList.removeAt(position)
                mAdapter?.notifyItemRemoved(position)
                if (mList.isEmpty()) {
                    showEmptyNoDataView()
                }
                // After 500 ms every row is bound again, against the shortened list.
                ExecutorObj.delayInvoke(mContext, 500, object : ExecutorObj.DelayCallBack {
                    override fun callBack() {
                        // 延迟刷新整个列表
                        mAdapter?.notifyDataSetChanged()
                    }
                })
            }

            override fun error(errorInfo: String?) {
                // On failure the row stays in the list.
                BaseRequestUtil.errorInfoCommon(mContext, this@OrderListFragment, errorInfo, null, 1)
            }

        })
    }

    companion object {
        /**
         * Stores both ints under the keys that onCreate reads back.
         */
        fun newInstance(entryType: Int, requestType: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("entryType", entryType)
            bundle.putInt("requestType", requestType)
            fragment.arguments = bundle
            return fragment
        }

        const val ENTRY_TYPE_DAIJIA = 0 //代驾单
        const val ENTRY_TYPE_DAIBAOYANG = 2 //带保养
        const val REQUEST_TYPE_WEIZHIFU = 0 //未支付
        const val REQUEST_TYPE_YIWANCHENG = 1 //已完成
    }
}
