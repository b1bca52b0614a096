/*
 * Shows a pricing-rules screen whose only varying content is the title given to newInstance, which
 * falls back to a fixed default. onCreate reads that title from the intent before super.onCreate.
 * initView then blanks the header title and shows the passed title in title_tip_text instead.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import kotlinx.android.synthetic.main.main_activity_jijiaguize.*

class JijiaguizeActivity : AppBaseActivity() {

    override fun getEmptyLayout(): View {
        return root_layout
    }
    private var title :String = ""

    companion object {
        fun newInstance(mContext: Context,title:String = "代驾计价规则说明") {
            mContext.startActivity(Intent(mContext, JijiaguizeActivity::class.java).putExtra("title", title))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_jijiaguize
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The "title" key must match the one newInstance puts in the intent.
        title = intent.getStringExtra("title")
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        layout_header.setTitle("")
        title_tip_text.text = title
        initData()
    }

    private fun initData(){

    }
}
