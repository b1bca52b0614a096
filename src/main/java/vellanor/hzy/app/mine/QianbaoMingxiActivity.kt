/*
 * Reads title and type from the intent before the base setup and shows the title in the header. It
 * then puts a QianbaoMingxiFragment for that type into the container. A missing title becomes an
 * empty string and a missing type becomes 0.
 */
package vellanor.hzy.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.view.LayoutHeader

/**
 * Records of the balance (type 0, 账单) or of the experience (type 1, 经验明细).
 */
class QianbaoMingxiActivity : AppBaseActivity() {
    private var title = ""
    private var type = 0

    companion object {
        fun newInstance(mContext: Context, title: String = "账单", type: Int = 0) {
            mContext.startActivity(
                Intent(mContext, QianbaoMingxiActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("type", type))
        }
    }

    override fun getEmptyLayout(): View = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.common_activity_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        title = intent.getStringExtra("title") ?: ""
        type = intent.getIntExtra("type", type)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
        // replace rather than add, so running initView again swaps the fragment instead of
        // stacking a second one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, QianbaoMingxiFragment.newInstance(type))
            .commit()
    }
}
