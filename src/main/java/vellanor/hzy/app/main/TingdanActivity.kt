/*
 * Starts the radar ripple when the view is set up and stops it in onDestroy. The stop button posts
 * MainGongzuotaiBotFragment.RefreshUserInfoEvent through EventBusUtil, then finishes.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.view.RadarView

import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.view.LayoutHeader

/**
 * Shown while the driver listens for orders. Stopping tells the workbench to switch listening off
 * and closes the screen; pushed orders show in the map page's banner.
 */
class TingdanActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, TingdanActivity::class.java))
        }
    }

    /** Posted when the list of pushed orders should be fetched again. */
    class RefreshPushOrderListEvent

    override fun getEmptyLayout(): View? = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.main_activity_tingdan

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("听单中")
        findViewById<RadarView>(R.id.radar_view).startRippleAnimation()
        findViewById<View>(R.id.stop_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            val event = MainGongzuotaiBotFragment.RefreshUserInfoEvent()
            // status 0 is the value the workbench receives when listening is stopped.
            event.status = 0
            EventBusUtil.post(event)
            finish()
        }
    }

    override fun onDestroy() {
        // Stopped before super.onDestroy, while the view can still be found.
        findViewById<RadarView>(R.id.radar_view).stopRippleAnimation()
        super.onDestroy()
    }
}
