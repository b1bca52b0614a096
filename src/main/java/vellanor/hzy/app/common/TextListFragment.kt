/*
 * Base for paged text lists. A subclass supplies the page request, the three row texts and an
 * optional click action, and this class owns the list, the adapter, the refresh layout and the
 * paging. Control runs from initData or retry to requestData, which sends requestPage through the
 * shared request helper. On success, next hands the page to initViewData, which merges it into
 * mList and tells the adapter. pageNum and isLastPage are the state that requestData and
 * initViewData share between calls.
 */
package vellanor.hzy.app.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.Observable

import vellanor.hzy.app.R

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder

/**
 * A paged list of rows with a title, a content and a time line, in PingjiaListFragment's way:
 * pull-down loads page 1 again, reaching the end loads the next page.
 */
abstract class TextListFragment<T> : BaseFragment() {

    /**
     * The one list that both the adapter and initViewData use. The adapter holds this same
     * instance, so every change here must be followed by a notify call on mAdapter.
     */
    private val mList = ArrayList<T>()
    private var mAdapter: BaseRecyclerAdapter<T>? = null

    /** The request for one page. */
    abstract fun requestPage(pageNum: Int, pageSize: Int): Observable<BaseResponse<BasePageInfoBean<T>>>

    /** The row's title, content and time texts. */
    abstract fun getItemTexts(bean: T): Array<String>

    /**
     * Empty by default. The adapter calls it only after the fast-click check passes.
     */
    open fun onItemClick(bean: T) {
    }

    override fun getEmptyLayout(): View = mView.findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.common_fragment_recycler_srl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Built now only when already visible; otherwise setUserVisibleHint builds it later.
        if (isUserVisible && !isInitRoot) {
            initRootLayout()
        }
        return mView
    }

    /**
     * Covers the case onCreateView skipped: the view exists but was not visible then. The
     * !isInitRoot check keeps this from building the root layout while it is already built.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isInitView && isUserVisible && !isInitRoot) {
            initRootLayout()
        }
    }

    override fun initView(mView: View) {
        val srl = mView.findViewById<SmartRefreshLayout>(R.id.srl)
        // Pull-down restarts from page 1. Load-more asks for whatever page pageNum points at now.
        srl.setOnRefreshListener { requestData(true) }
        srl.setOnLoadmoreListener { requestData(false) }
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
     * isFirst only resets pageNum to 1; otherwise the stored pageNum is requested. Example: after
     * page 1 succeeds pageNum is 2, so load-more requests page 2 with the default pageSize of 10.
     */
    private fun requestData(isFirst: Boolean, pageSize: Int = 10) {
        if (isFirst) {
            pageNum = 1
        }
        BaseRequestUtil.requestApiPageList(requestPage(pageNum, pageSize), mContext, this,
            object : HttpObserver<BasePageInfoBean<T>>(mContext) {
                override fun next(t: BaseResponse<BasePageInfoBean<T>>) {
                    // The shared success handling runs before the data is merged. A response with
                    // null data leaves the list as it was.
                    BaseRequestUtil.nextInfoCommon(mContext, this@TextListFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl))
                    t.data?.apply {
                        initViewData(this)
                    }
                }

                override fun error(errorInfo: String?) {
                    // Failures go through the shared error helper with the same refresh layout,
                    // and the list is left untouched.
                    BaseRequestUtil.errorInfoCommon(mContext, this@TextListFragment, errorInfo,
                        mView.findViewById<SmartRefreshLayout>(R.id.srl))
                }
            })
    }

    private fun initViewData(data: BasePageInfoBean<T>) {
        // A first page replaces the list, later pages are appended; pageNum is the next page.
        val isFirstPage = data.pageNum == 1
        // pageNum advances on every page that arrives. A refresh sets it to 1 and this step makes
        // it 2.
        pageNum++
        isLastPage = data.isIsLastPage
        // Load-more is switched off once the server flags the last page, so no request goes past
        // it.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(!isLastPage)
        if (isFirstPage) {
            mList.clear()
        }
        // Example: with 10 rows shown, page 2 brings 10 more, so lastSize is 10 and rows 10 to 19
        // are announced as inserted.
        val lastSize = mList.size
        mList.addAll(data.list)
        if (isFirstPage) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter?.notifyItemRangeInserted(lastSize, data.list.size)
        }
        // An empty first page leaves mList empty, and only then is the no-data view shown.
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
    }

    /**
     * Each row is bound from getItemTexts, which must return at least three strings in the order
     * title, content, time.
     */
    private fun initMainRecyclerAdapter(recyclerView: RecyclerView, list: ArrayList<T>): BaseRecyclerAdapter<T> {
        val adapter = object : BaseRecyclerAdapter<T>(R.layout.item_text_two, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                val texts = getItemTexts(list[position])
                holder.itemView.findViewById<TextView>(R.id.title_text).text = texts[0]
                holder.itemView.findViewById<TextView>(R.id.content_text).text = texts[1]
                holder.itemView.findViewById<TextView>(R.id.time_text).text = texts[2]
            }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                // Rapid repeat taps are dropped, so one burst of taps opens one item.
                if (AppUtil.isFastClick()) {
                    return
                }
                onItemClick(list[position])
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
        return adapter
    }
}
