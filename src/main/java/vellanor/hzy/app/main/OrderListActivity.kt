/*
 * Builds two OrderListFragments with the same ENTRY_TYPE_DAIJIA entry but different request types.
 * They are shown in a non-swiping pager tied to a fixed-mode tab bar. initView clears mList first,
 * so running it again still gives exactly two pages.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.NoSlideViewPager
import hzy.app.networklibrary.view.xtablayout.XTabLayout

/**
 * The driver's orders in two tabs: unfinished and finished.
 */
class OrderListActivity : AppBaseActivity() {
    private val mList = ArrayList<OrderListFragment>()

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, OrderListActivity::class.java))
        }
    }

    override fun getEmptyLayout(): View = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.common_activity_viewpager

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("我的订单")
        mList.clear()
        // The order here must match the titles list: index 0 is REQUEST_TYPE_WEIZHIFU under 未完成,
        // and index 1 is REQUEST_TYPE_YIWANCHENG under 已完成.
        mList.add(OrderListFragment.newInstance(OrderListFragment.ENTRY_TYPE_DAIJIA, OrderListFragment.REQUEST_TYPE_WEIZHIFU))
        mList.add(OrderListFragment.newInstance(OrderListFragment.ENTRY_TYPE_DAIJIA, OrderListFragment.REQUEST_TYPE_YIWANCHENG))
        val viewpager = findViewById<NoSlideViewPager>(R.id.viewpager)
        // A limit of 2 keeps both pages created, so switching tabs does not rebuild either list.
        viewpager.offscreenPageLimit = mList.size
        viewpager.adapter = FragmentAdapter(supportFragmentManager, mList, arrayListOf("未完成", "已完成"))
        findViewById<XTabLayout>(R.id.tab_layout).setTabMode(XTabLayout.MODE_FIXED)
        // This runs after the adapter is set, so the tabs can be built from the adapter's titles.
        findViewById<XTabLayout>(R.id.tab_layout).setupWithViewPager(viewpager)
    }
}
