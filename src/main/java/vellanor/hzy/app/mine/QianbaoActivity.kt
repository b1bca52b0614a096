/*
 * Shows the user's balance screen, with entries to the bill list, recharge and withdrawal.
 * newInstance starts it only when isNoLoginToLogin() is true. initView wires the header text and
 * buttons, then calls initData, which shows the empty-loading state and runs requestData.
 * Pull-to-refresh, retry, PaySuccessEvent and TixianSuccessEvent all run that same requestData.
 * The last balance received is kept in the balance field and handed to TiXianActivity when
 * withdrawal is tapped.
 */
package vellanor.hzy.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.util.isNoLoginToLogin

import hzy.app.networklibrary.basbean.PaySuccessEvent
import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QianbaoActivity : AppBaseActivity() {
    companion object {
        /**
         * Does nothing when isNoLoginToLogin() returns false, so callers need not check first.
         */
        fun newInstance(mContext: Context) {
            if (mContext.isNoLoginToLogin()) {
                val intent = Intent(mContext, QianbaoActivity::class.java)
                mContext.startActivity(intent)
            }
        }
    }

    override fun getEmptyLayout(): View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("")
        // The header's fabiaoText is hidden unless set visible here. It becomes the "账单" action
        // next to an empty title.
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.visibility = View.VISIBLE
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.text = "账单"
        // Tapping the "账单" text opens the bill list.
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            QianbaoMingxiActivity.newInstance(mContext)
        }

        ViewUtil.initSrlNestScroll(
            findViewById(R.id.srl),
            findViewById(R.id.nest_scroll_view), true, false
        )

        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            this.requestData()
        }
        findViewById<TextViewApp>(R.id.confirm_text).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            ChongzhiActivity.newInstance(mContext)
        }
        // Withdrawal receives balance as it stands at tap time. That is 0.0 if no successful
        // response has arrived yet, otherwise the last value received.
        findViewById<TextViewApp>(R.id.tixian_text).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            TiXianActivity.newInstance(mContext,balance)
        }

        // initData runs last, so the first request starts only after the refresh listener and
        // buttons are in place.
        this.initData()
    }

    /**
     * A payment success reloads the balance, so the amount shown reflects the new value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: PaySuccessEvent) {
        this.requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: TiXianActivity.TixianSuccessEvent) {
        this.requestData()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initData() {
        this.showEmptyLoading()
        this.requestData()
    }

    /**
     * Follows the same steps as initData: the empty-loading state is shown before the reload.
     */
    override fun retry() {
        this.showEmptyLoading()
        this.requestData()
    }
    /**
     * Starts at 0.0 and changes only when a successful response carries data. Errors and null data
     * leave it untouched.
     */
    private  var  balance=0.0

    private fun requestData() {
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().userInfo(
                getUserId(mContext)
            ),
            mContext, this, object : HttpObserver<PersonInfoBean>(mContext) {
                override fun next(t: BaseResponse<PersonInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(
                        mContext, this@QianbaoActivity,
                        findViewById<SmartRefreshLayout>(R.id.srl)
                    )
                    // money_tip_text shows balance through formatPriceWithRmb. dairuzhang_tip_text
                    // is built from formatPriceWithRmb(0.0) followed by "待入账", independent of the
                    // response.
                    t.data?.let {
                        balance=it.balance
                        findViewById<TextViewApp>(R.id.money_tip_text).text=AppUtil.formatPriceWithRmb(balance)
                        findViewById<TextViewApp>(R.id.dairuzhang_tip_text).text="${AppUtil.formatPriceWithRmb(0.0)}待入账"
                    }
                }

                // On error only errorInfoCommon runs, and balance and the displayed texts keep
                // their previous values.
                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(
                        mContext, this@QianbaoActivity, errorInfo,
                        findViewById<SmartRefreshLayout>(R.id.srl)
                    )
                }
            }
        )
    }


    override fun getLayoutId(): Int = R.layout.mine_activity_qianbao
}
