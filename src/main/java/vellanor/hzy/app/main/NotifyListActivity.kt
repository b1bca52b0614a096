/*
 * Hosts a single NotifyListFragment in a NoSlideViewPager under a header. newInstance passes only
 * a title extra, which defaults to the given string. onCreate reads that extra before calling
 * super. initView then sets the header, calls the empty initData and builds the pager. The pager's
 * list, adapter and fragment are rebuilt each time initViewpager runs.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.NoSlideViewPager

class NotifyListActivity : AppBaseActivity() {
    private var title = ""
    private lateinit var mAdapter: FragmentAdapter
    private lateinit var mFragment: NotifyListFragment
    private val mList = ArrayList<NotifyListFragment>()
    override fun getEmptyLayout(): View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        title = intent.getStringExtra("title")
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
        initData()
        initViewpager()
    }

    private fun initViewpager() {
        // The list is cleared first, so a repeated call replaces the fragment instead of adding a
        // second page.
        mList.clear()
        mFragment = NotifyListFragment.newInstance()
        mList.add(mFragment)
        // The offscreen limit equals the page count, here 1, so every page is kept alive without
        // being recreated.
        findViewById<NoSlideViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(supportFragmentManager, mList)
        findViewById<NoSlideViewPager>(R.id.viewpager).adapter = mAdapter
    }

    private fun initData() {

    }
    override fun getLayoutId(): Int {
        return R.layout.common_activity_viewpager
    }
    companion object {

        fun newInstance(mContext: Context, title: String = "公告") {
            mContext.startActivity(
                Intent(mContext, NotifyListActivity::class.java)
                    .putExtra("title", title))
        }
    }
}
