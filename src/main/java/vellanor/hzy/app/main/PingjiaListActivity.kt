/*
 * Reuses the view-pager layout for one page. initView clears mList, adds a fresh
 * PingjiaListFragment and sets a FragmentAdapter without titles.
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

/**
 * Hosts a single PingjiaListFragment (the customers' reviews) in a non-swiping pager.
 */
class PingjiaListActivity : AppBaseActivity() {
    private val mList = ArrayList<PingjiaListFragment>()

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, PingjiaListActivity::class.java))
        }
    }

    override fun getEmptyLayout(): View = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.common_activity_viewpager

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("乘客评价")
        // Clearing first keeps a single fragment if initView runs again, and the offscreen limit
        // then equals 1.
        mList.clear()
        mList.add(PingjiaListFragment.newInstance())
        findViewById<NoSlideViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        findViewById<NoSlideViewPager>(R.id.viewpager).adapter = FragmentAdapter(supportFragmentManager, mList)
    }
}
