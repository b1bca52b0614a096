/*
 * Shows a paged list of the user's comments (CommentListInfo) in a pull-to-refresh RecyclerView
 * inside a lazily loaded fragment. The root layout is built only once the fragment is visible,
 * from onCreateView or later from setUserVisibleHint. Loading starts in initData or retry, and
 * both swipe gestures call requestData. requestData fetches one page for the current user, and
 * initViewData merges it into the shared mList, advancing the inherited pageNum and isLastPage.
 * The adapter built in initMainRecyclerAdapter draws rows from that same list, and a click on a
 * row can open DaijiaDetailActivity.
 */
package vellanor.hzy.app.main

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import vellanor.hzy.app.R
import vellanor.hzy.app.star.Star

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.CommentListInfo
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.ExecutorObj
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.toSumTime3
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.layoutmanage.ScrollLinearLayoutManager

class PingjiaListFragment : BaseFragment() {

    companion object {
        /**
         * The entry type travels through the arguments bundle so onCreate can read it back after
         * the fragment is recreated; it defaults to 0.
         */
        fun newInstance(entryType: Int = 0): PingjiaListFragment {
            val fragment = PingjiaListFragment()
            val bundle = Bundle()
            bundle.putInt("entryType", entryType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var entryType: Int = 0

    override fun getEmptyLayout(): View {
        return mView.findViewById(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            entryType = it.getInt("entryType")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A hidden fragment returns its view without building the root; setUserVisibleHint builds
        // it later when the fragment becomes visible.
        if (isUserVisible) {
            initRootLayout()
        }
        return mView
    }

    /**
     * 限制懒加载
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before onCreateView has run, so it is ignored until the view exists.
        if (!isInitView) {
            return
        }
        // isInitRoot keeps initRootLayout from running a second time when the fragment becomes
        // visible again.
        if (isUserVisible && !isInitRoot) {
            initRootLayout()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_recycler_srl
    }

    override fun initView(mView: View) {
        mView.findViewById<LinearLayout>(R.id.root_layout).setBackgroundColor(mView.resources.getColor(R.color.gray_f5))
        // A pull-down reloads from page 1, while load-more asks for whatever page pageNum
        // currently holds.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                requestData(true)
            }
        })

        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(layout: RefreshLayout) {
                requestData(false)
            }
        })
        mAdapter = initMainRecyclerAdapter(mView.findViewById(R.id.recycler_view), mList)
    }

    override fun initData() {
        showEmptyLoading()
        requestData(true)
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }

    /**
     * Only a first load resets pageNum; a load-more reuses the value that initViewData advanced
     * after the previous page. On success the refresh state is settled before the page is applied,
     * and a response with null data changes nothing in the list.
     */
    private fun requestData(isFirst: Boolean, pageSize: Int = 10) {
        if (isFirst) {
            pageNum = 1
        }
        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().commentList(getUserId(mContext), pageNum,
                pageSize), mContext, this, object : HttpObserver<BasePageInfoBean<CommentListInfo>>(mContext) {
            override fun next(t: BaseResponse<BasePageInfoBean<CommentListInfo>>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@PingjiaListFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl))
                t.data?.apply {
                    initViewData(this)
                }
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@PingjiaListFragment, errorInfo,
                        mView.findViewById<SmartRefreshLayout>(R.id.srl))
            }
        })
    }

    private fun initViewData(data: BasePageInfoBean<CommentListInfo>) {
        // The first-page check uses the page number the server echoes back, not the request. For
        // example, a refresh sends page 1, gets pageNum 1 back, clears the list and leaves pageNum
        // at 2 for the next load-more.
        val isFirstPage = data.pageNum == 1
        pageNum++
        isLastPage = data.isIsLastPage
        // Load-more stays disabled once the server reports the last page, and a refresh turns it
        // back on.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(!isLastPage)
        if (isFirstPage) {
            mList.clear()
        }
        val lastSize = mList.size
        mList.addAll(data.list)
        if (isFirstPage) {
            mAdapter?.notifyDataSetChanged()
        } else {
            // Only the appended rows are announced. With 10 rows already shown and 10 arriving,
            // positions 10 to 19 are inserted.
            mAdapter?.notifyItemRangeInserted(lastSize, data.list.size)
        }
        // The empty view appears only when the merged list has no rows at all, not when a later
        // page is empty.
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
    }

    private var mAdapter: BaseRecyclerAdapter<CommentListInfo>? = null

    private val mList = ArrayList<CommentListInfo>()

    private fun initMainRecyclerAdapter(recyclerView: RecyclerView, list: ArrayList<CommentListInfo>): BaseRecyclerAdapter<CommentListInfo> {
        val defaultMargin = AppUtil.dp2px(8f)
        // The 8dp top gap sits in padding with clipping off, so rows still scroll through that
        // gap.
        recyclerView.clipToPadding = false
        recyclerView.setPadding(0, defaultMargin, 0, 0)

        val adapter = object : BaseRecyclerAdapter<CommentListInfo>(R.layout.main_item_pingjia_list, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val itemView = holder.itemView
                    // list is the same mList that initViewData fills, so positions match what the
                    // adapter was notified about.
                    val bean = list[position]

                    itemView.findViewById<Star>(R.id.star_content).setAllowTouch(false)
                    itemView.findViewById<TextViewApp>(R.id.name_text).setText(bean.userInfo.nickname)
                    // Order type 0 gets one label, and every other type gets the second label.
                    itemView.findViewById<TextViewApp>(R.id.leixing_text).setText(if (bean.orderInfo.type == 0) "代驾订单" else
                        "代保养订单")
                    // The score is formatted with formatPrice and then parsed back into a float
                    // for the rating widget.
                    itemView.findViewById<Star>(R.id.star_content).setMark(AppUtil.formatPrice(bean.score).toFloat())
                    itemView.findViewById<TextViewApp>(R.id.title_text_daijia).setText(bean.content)
                    itemView.findViewById<TextViewApp>(R.id.time_text_daijia).setText(bean.createTime.toSumTime3(true))
                }
            }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                // Taps that come within AppUtil's fast-click window are dropped.
                if (AppUtil.isFastClick()) {
                    return
                }
                val bean = list[position]
                // Only an order id of exactly 16 characters opens the detail screen; a null, empty
                // or other-length id makes the tap do nothing.
                if (bean.orderId.isNullOrEmpty() || bean.orderId.length != 16) {
                } else {
                    DaijiaDetailActivity.newInstance(mContext, bean.orderId)
                }
            }

            override fun onItemLongClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                super.onItemLongClickListener(position, holder)
            }
        })
        val layoutManager = ScrollLinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val animator = recyclerView.itemAnimator
        // A zero change duration turns off the cross-fade on changed rows.
        animator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        return adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        ExecutorObj.destroy()
    }

    private fun requestDeleteData(info: KindInfoBean, position: Int) {
        mList.removeAt(position)
        mAdapter?.notifyItemRemoved(position)
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }

        ExecutorObj.delayInvoke(mContext, 500, object : ExecutorObj.DelayCallBack {
            override fun callBack() {
                mAdapter?.notifyDataSetChanged()
            }
        })
    }
}
