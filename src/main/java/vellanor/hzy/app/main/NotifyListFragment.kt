package vellanor.hzy.app.main

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import vellanor.hzy.app.R

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.NotifyListInfoBean
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.toSumTime3

/**
 * Paged list of notices; a row opens the notice's detail screen.
 */
class NotifyListFragment : BaseFragment() {

    companion object {
        fun newInstance(): NotifyListFragment = NotifyListFragment()
    }

    private val mList = ArrayList<NotifyListInfoBean>()
    private var mAdapter: BaseRecyclerAdapter<NotifyListInfoBean>? = null

    override fun getEmptyLayout(): View = mView.findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.common_fragment_recycler_srl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Built now only when already visible; otherwise setUserVisibleHint builds it later.
        if (isUserVisible) {
            initRootLayout()
        }
        return mView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isInitView) {
            return
        }
        if (isUserVisible && !isInitRoot) {
            initRootLayout()
        }
    }

    override fun initView(mView: View) {
        val srl = mView.findViewById<SmartRefreshLayout>(R.id.srl)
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

    private fun requestData(isFirst: Boolean, pageSize: Int = 10) {
        if (isFirst) {
            pageNum = 1
        }
        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().notifyList(pageNum, pageSize), mContext, this,
            object : HttpObserver<BasePageInfoBean<NotifyListInfoBean>>(mContext) {
                override fun next(t: BaseResponse<BasePageInfoBean<NotifyListInfoBean>>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@NotifyListFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl))
                    t.data?.apply {
                        initViewData(this)
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@NotifyListFragment, errorInfo,
                        mView.findViewById<SmartRefreshLayout>(R.id.srl))
                }
            })
    }

    private fun initViewData(data: BasePageInfoBean<NotifyListInfoBean>) {
        // A first page replaces the list, later pages are appended; pageNum is the next page.
        val isFirstPage = data.pageNum == 1
        pageNum++
        isLastPage = data.isIsLastPage
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(!isLastPage)
        if (isFirstPage) {
            mList.clear()
        }
        val lastSize = mList.size
        mList.addAll(data.list)
        if (isFirstPage) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter?.notifyItemRangeInserted(lastSize, data.list.size)
        }
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
    }

    private fun initMainRecyclerAdapter(recyclerView: RecyclerView, list: ArrayList<NotifyListInfoBean>): BaseRecyclerAdapter<NotifyListInfoBean> {
        val adapter = object : BaseRecyclerAdapter<NotifyListInfoBean>(R.layout.item_text_two, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val itemView = holder.itemView
                    val bean = list[position]
                    itemView.findViewById<TextView>(R.id.title_text).text = bean.title ?: ""
                    itemView.findViewById<TextView>(R.id.content_text).text = bean.content ?: ""
                    itemView.findViewById<TextView>(R.id.time_text).text = bean.createTime.toSumTime3()
                }
            }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                if (AppUtil.isFastClick()) {
                    return
                }
                val bean = list[position]
                NotifyDetailActivity.newInstance(mContext, bean.id, bean)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
        return adapter
    }
}
