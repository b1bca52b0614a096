/*
 * Shows one order's detail by putting a single MainFragment, created for ENTRY_TYPE_ORDER_DETAIL
 * with the order id, into a pager that does not swipe. newInstance passes the id in the intent.
 * onCreate reads it before the base setup, using an empty string when it is absent. initView then
 * sets immersion, the header and the adapter.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.NoSlideViewPager

/**
 * Order detail: hosts a MainFragment in its order-detail mode, as OrderDealActivity does for
 * order handling.
 */
class DaijiaDetailActivity : AppBaseActivity() {
    private var orderId = ""
    private val mList = ArrayList<MainFragment>()

    companion object {
        fun newInstance(mContext: Context, orderId: String) {
            mContext.startActivity(Intent(mContext, DaijiaDetailActivity::class.java).putExtra("orderId", orderId))
        }
    }

    override fun getEmptyLayout(): View = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.main_activity_order_deal

    override fun onCreate(savedInstanceState: Bundle?) {
        orderId = intent.getStringExtra("orderId") ?: ""
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        AppUtil.setFullScreenAndMarginImmersion(immersionBar(), mContext, findViewById(R.id.view_temp), true,
            true)
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("订单详情")
        // Nothing fills the second header line on this screen.
        findViewById<LayoutHeader>(R.id.layout_header).titleBot.visibility = View.GONE
        // Cleared first so a repeated initView does not add a second fragment.
        mList.clear()
        mList.add(MainFragment.newInstance(MainFragment.ENTRY_TYPE_ORDER_DETAIL, orderId))
        // The limit equals the page count, 1 here, so the only page is kept alive.
        findViewById<NoSlideViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        findViewById<NoSlideViewPager>(R.id.viewpager).adapter = FragmentAdapter(supportFragmentManager, mList)
    }
}
