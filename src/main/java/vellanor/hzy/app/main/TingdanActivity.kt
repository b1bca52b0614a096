package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.view.RadarView

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.FormatTimeUtil
import hzy.app.networklibrary.util.TimerUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.view.LayoutHeader

/**
 * Shown while the driver listens for orders: the radar ripple and today's listening time.
 * Stopping tells the workbench to switch listening off and closes the screen.
 */
class TingdanActivity : AppBaseActivity() {
    private var timeDuration = 0L
    private var timerUtil: TimerUtil? = null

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
        // Each tick adds one second to the time shown.
        timerUtil = TimerUtil(object : TimerUtil.TimerListener {
            override fun periodTime() {
                timeDuration++
                showTime()
            }
        })
        findViewById<View>(R.id.stop_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            val event = MainGongzuotaiBotFragment.RefreshUserInfoEvent()
            event.status = 0
            EventBusUtil.post(event)
            finish()
        }
        requestData()
    }

    private fun showTime() {
        // timeDuration is in seconds and the formatter takes milliseconds.
        findViewById<TextView>(R.id.tingdan_time_text).text = FormatTimeUtil.formatTimeMsToHmsmEn(timeDuration * 1000)
    }

    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().userInfo(getUserId(mContext)), mContext, this,
            object : HttpObserver<PersonInfoBean>(mContext) {
                override fun next(t: BaseResponse<PersonInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@TingdanActivity, null, 1)
                    val data = t.data ?: return
                    // Today's stored total plus the seconds since the current listening began,
                    // the same sum the workbench shows.
                    timeDuration = if (data.todayLastListenTime != 0L)
                        data.todayListenDuration + (System.currentTimeMillis() - data.todayLastListenTime) / 1000
                    else data.todayListenDuration
                    showTime()
                    timerUtil?.startTimer(mContext, 1000)
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@TingdanActivity, errorInfo, null, 1)
                }
            })
    }

    override fun onDestroy() {
        timerUtil?.cancelTime()
        findViewById<RadarView>(R.id.radar_view).stopRippleAnimation()
        super.onDestroy()
    }
}
