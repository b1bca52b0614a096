/*
 * Hosts one UploadInfoFragment in a NoSlideViewPager, titled by the "title" extra. That title also
 * selects the fragment's entry type. The title is read before the base setup runs, and initView
 * builds the pager from it.
 */
package vellanor.hzy.app.mine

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

class UploadInfoActivity : AppBaseActivity() {
    companion object {
        /**
         * The default title is also the only value that selects the base-info entry type.
         */
        fun newInstance(mContext: Context, title: String = "填写个人信息") {
            mContext.startActivity(Intent(mContext, UploadInfoActivity::class.java).putExtra("title", title))
        }
    }

    private var title = ""
    override fun getEmptyLayout(): View? = findViewById<LinearLayout>(R.id.root_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the title is set before initView uses it.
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
        // Clearing first means a repeated initViewpager call still leaves exactly one fragment in
        // the list.
        mList.clear()
        // An exact match on "填写个人信息" gives ENTRY_TYPE_BASE_INFO; any other title gives
        // ENTRY_TYPE_USER_INFO.
        mFragment = UploadInfoFragment.newInstance(when (title) {
            "填写个人信息" -> UploadInfoFragment.ENTRY_TYPE_BASE_INFO
            else -> UploadInfoFragment.ENTRY_TYPE_USER_INFO
        })
        mList.add(mFragment)
        // With a single page this limit is 1.
        findViewById<NoSlideViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(supportFragmentManager, mList)
        findViewById<NoSlideViewPager>(R.id.viewpager).adapter = mAdapter
    }

    private lateinit var mFragment: UploadInfoFragment
    private val mList = ArrayList<UploadInfoFragment>()
    private lateinit var mAdapter: FragmentAdapter
    private fun initData() {}

    override fun getLayoutId(): Int = R.layout.common_activity_viewpager
}
