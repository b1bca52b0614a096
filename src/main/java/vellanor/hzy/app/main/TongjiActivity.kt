/*
 * Loads the current user's info by user id and fills three texts: today's income formatted as a
 * price, the total count of received orders, and today's listening time. initView and retry both
 * show the loading state and then request. A success with null data leaves the texts as they were.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.FormatTimeUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.view.LayoutHeader

/**
 * The driver's figures: today's income, orders taken and today's listening time.
 */
class TongjiActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, TongjiActivity::class.java))
        }
    }

    override fun getEmptyLayout(): View? = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.main_activity_tongji

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("统计中心")
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().userInfo(getUserId(mContext)), mContext, this,
            object : HttpObserver<PersonInfoBean>(mContext) {
                override fun next(t: BaseResponse<PersonInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@TongjiActivity, null)
                    t.data?.let {
                        findViewById<TextView>(R.id.shouru_text).text = AppUtil.formatPrice(it.todayIncome)
                        // The count is shown as a plain number string.
                        findViewById<TextView>(R.id.dingdan_num_text).text = "${it.totalReceiveOrderNum}"
                        // Seconds: the stored total plus the running span while listening.
                        val seconds = if (it.todayLastListenTime != 0L)
                            // Example: a stored 3600 with the last start 90,000 ms ago gives 3600
                            // + 90 = 3690 seconds. Integer division drops any part second, so
                            // 90,999 ms still adds 90. A todayLastListenTime of 0 uses 3600 alone.
                            it.todayListenDuration + (System.currentTimeMillis() - it.todayLastListenTime) / 1000
                        else it.todayListenDuration
                        // The formatter takes milliseconds, so the second count is multiplied by
                        // 1000 here.
                        findViewById<TextView>(R.id.tingdan_time_text).text = FormatTimeUtil.formatTimeMsToHmsmEn(seconds * 1000)
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@TongjiActivity, errorInfo, null)
                }
            })
    }
}
