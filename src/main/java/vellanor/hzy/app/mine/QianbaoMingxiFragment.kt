package vellanor.hzy.app.mine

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
import hzy.app.networklibrary.basbean.BillInfoBean
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.toSumTime3

/**
 * Paged list of the user's balance (type 0) or experience (type 1) records.
 */
class QianbaoMingxiFragment : BaseFragment() {

    companion object {
        fun newInstance(type: Int): QianbaoMingxiFragment {
            val fragment = QianbaoMingxiFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var type = 0
    private val mList = ArrayList<BillInfoBean>()
    private var mAdapter: BaseRecyclerAdapter<BillInfoBean>? = null

    override fun getEmptyLayout(): View = mView.findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.common_fragment_recycler_srl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getInt("type") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not in a pager, so the list is built as soon as the view exists.
        if (!isInitRoot) {
            initRootLayout()
        }
        return mView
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
        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().billList(getUserId(mContext), type, pageNum, pageSize),
            mContext, this, object : HttpObserver<BasePageInfoBean<BillInfoBean>>(mContext) {
                override fun next(t: BaseResponse<BasePageInfoBean<BillInfoBean>>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@QianbaoMingxiFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl))
                    t.data?.apply {
                        initViewData(this)
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@QianbaoMingxiFragment, errorInfo,
                        mView.findViewById<SmartRefreshLayout>(R.id.srl))
                }
            })
    }

    private fun initViewData(data: BasePageInfoBean<BillInfoBean>) {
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

    private fun initMainRecyclerAdapter(recyclerView: RecyclerView, list: ArrayList<BillInfoBean>): BaseRecyclerAdapter<BillInfoBean> {
        val adapter = object : BaseRecyclerAdapter<BillInfoBean>(R.layout.item_text_two, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val itemView = holder.itemView
                    val bean = list[position]
                    itemView.findViewById<TextView>(R.id.title_text).text = bean.title ?: ""
                    // Income carries a "+", spending already has its "-".
                    itemView.findViewById<TextView>(R.id.content_text).text =
                        (if (bean.amount > 0) "+" else "") + AppUtil.formatPrice(bean.amount)
                    itemView.findViewById<TextView>(R.id.time_text).text = bean.createTime.toSumTime3()
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
        return adapter
    }
}
