/*
 * A single logout button. After the fast-click check it clears the stored user through
 * clearUserInfo, then starts MainActivity. The click handler does not finish this screen itself.
 */
package vellanor.hzy.app.mine

import android.content.Context
import android.content.Intent
import android.view.View

import vellanor.hzy.app.MainActivity
import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.clearUserInfo
import hzy.app.networklibrary.view.LayoutHeader

/**
 * Settings: logging out clears the stored user and returns to the logged-out main screen.
 */
class SettingActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, SettingActivity::class.java))
        }
    }

    override fun getEmptyLayout(): View? = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.mine_activity_setting

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("设置")
        findViewById<View>(R.id.logout_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            // The user is cleared before MainActivity starts, so the main screen opens with no
            // stored user.
            clearUserInfo(mContext)
            MainActivity.newInstance(mContext)
        }
    }
}
