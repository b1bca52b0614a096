/*
 * Shows a withdrawal form that sends an amount, an account name and an account to the server
 * through BaseRequestUtil, then closes on success. The balance arrives as an intent extra, is
 * written into balance before the base setup runs, and is later shown and offered as a one-tap
 * fill. The confirm handler checks the amount, then the name, then the account, showing the first
 * problem as a toast. Only when all pass does it call saveAccountName and then requestTixian.
 * Saved account details come back through showAccountName the next time the screen opens.
 */
package vellanor.hzy.app.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.util.isNoLoginToLogin

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.getBindZfbAccount
import hzy.app.networklibrary.util.getBindZfbName
import hzy.app.networklibrary.util.getRemeberZfb
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.setBindZfbAccount
import hzy.app.networklibrary.util.setBindZfbName
import hzy.app.networklibrary.util.setRemeberZfb
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 提现
 * */
class TiXianActivity : AppBaseActivity() {
    /**
     * Amount available to withdraw; stays 0.0 when the launching intent carries no "balance"
     * extra.
     */
    private var balance = 0.0
    override fun getEmptyLayout(): View? = findViewById<LinearLayout>(R.id.root_layout)

    companion object {
        // The activity is started only when isNoLoginToLogin returns true for this context.
        fun newInstance(mContext: BaseActivity, balance: Double) {
            if (!isNoLoginToLogin(mContext)) return
            mContext.startActivity(
                Intent(
                    mContext,
                    TiXianActivity::class.java
                ).putExtra("balance", balance)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so any override that the base class runs during its onCreate
        // already sees the passed balance.
        balance = intent.getDoubleExtra("balance", balance)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        immersionBar()?.statusBarColor(R.color.gray_ed)?.init()
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("提现")
        AppUtil.setFloatEdittext(findViewById<EditTextApp>(R.id.content_edit), 11)

        findViewById<TextViewApp>(R.id.money_tip_text).text = AppUtil.getRMBTip()
        //是否记住支付宝账户
        findViewById<TextViewApp>(R.id.baocun_tip_text).isSelected =
            getRemeberZfb(getMContext())
        // Tapping the tip flips its selected state, and saveAccountName later reads that state as
        // the remember choice.
        findViewById<TextViewApp>(R.id.baocun_tip_text).setOnClickListener {
            findViewById<TextViewApp>(R.id.baocun_tip_text).isSelected =
                !findViewById<TextViewApp>(
                    R.id.baocun_tip_text
                ).isSelected
        }

        //支付宝账户信息
        showAccountName()
        findViewById<TextViewApp>(R.id.confirm_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            // msg ends up as the first failing field's hint or an error text; a fully valid form
            // never reaches the toast below.
            val msg =
                if (findViewById<EditTextApp>(R.id.content_edit).text.isNullOrEmpty()) {
                    findViewById<EditTextApp>(R.id.content_edit).hint
                } else {
                    //这里判断输入金额的可用性
                    val content = findViewById<EditTextApp>(R.id.content_edit).text.toString()
                    // Rejects text ending in "." (e.g. "12.") and a zero amount in any form ("0",
                    // "0.00"). Other text goes on to parsing.
                    if (content.endsWith(".") || content.toDoubleOrNull() == 0.0) {
                        "请输入正确的提现金额"
                    } else {
                        try {
                            val number = content.toDouble()
                            LogUtil.show("number：$number", "金额")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showToast(getMContext(), "请输入正确的提现金额")
                            return@setOnClickListener
                        }

                        // The name is checked before the account, so only the first empty field's
                        // hint is shown.
                        if (findViewById<EditTextApp>(R.id.name_edit).text.isNullOrEmpty()) {
                            findViewById<EditTextApp>(R.id.name_edit).hint
                        } else if (findViewById<EditTextApp>(R.id.account_edit).text.isNullOrEmpty()) {
                            findViewById<EditTextApp>(R.id.account_edit).hint
                        } else {
                            // Details are saved before the request is sent, so the remember choice
                            // is stored even if the request then fails.
                            saveAccountName()
                            requestTixian()
                            return@setOnClickListener
                        }
                    }
                }
            showToast(getMContext(), msg.toString())
        }

        initData()
    }

    private fun requestTixian() {
        getMContext().showDialogLoading(true)
        BaseRequestUtil.requestApiString(
            BaseRequestUtil.getHttpApi().tixian(
                getUserId(getMContext()), findViewById<EditTextApp>(R.id.content_edit).text.toString(),
                findViewById<EditTextApp>(R.id.name_edit).text.toString(),
                findViewById<EditTextApp>(R.id.account_edit).text.toString(), //2支付宝
                2
            ), getMContext(), this@TiXianActivity,
            object : HttpObserver<String>(getMContext()) {
                // On success a TixianSuccessEvent is posted, the server's msg is shown, and the
                // screen closes.
                override fun next(t: BaseResponse<String>) {
                    BaseRequestUtil.nextInfoCommon(getMContext(), this@TiXianActivity, null, 1)
                    EventBusUtil.post(TixianSuccessEvent())
                    showToastCenterText(getMContext(), t.msg)
                    this@TiXianActivity.finish()
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(getMContext(), this@TiXianActivity, errorInfo, null, 1)
                }
            })
    }

    //账户信息
    private fun showAccountName() {
        // Places the stored account and name in the fields, with the cursor at the end of each.
        val account = getBindZfbAccount(getMContext())
        val name = getBindZfbName(getMContext())
        findViewById<EditTextApp>(R.id.account_edit).setText(account)
        findViewById<EditTextApp>(R.id.account_edit).setSelection(account.length)
        findViewById<EditTextApp>(R.id.name_edit).setText(name)
        findViewById<EditTextApp>(R.id.name_edit).setSelection(name.length)
    }

    /**
     * The remember flag is always written. When it is off, both stored values are overwritten with
     * empty strings, so the next showAccountName leaves the fields blank.
     */
    private fun saveAccountName() {
        //是否保存
        setRemeberZfb(getMContext(), findViewById<TextViewApp>(R.id.baocun_tip_text).isSelected)
        if (findViewById<TextViewApp>(R.id.baocun_tip_text).isSelected) {
            //保存
            setBindZfbAccount(
                getMContext(),
                findViewById<EditTextApp>(R.id.account_edit).text.toString()
            )
            setBindZfbName(
                getMContext(),
                findViewById<EditTextApp>(R.id.name_edit).text.toString()
            )
        } else {
            setBindZfbAccount(getMContext(), "")
            setBindZfbName(getMContext(), "")
        }
    }

    private fun initData() {
        //提现金额
        val df = DecimalFormat("0")
        // DOWN truncates toward zero, so a balance of 12.99 fills "12" and never rounds up past
        // the available amount.
        df.roundingMode = RoundingMode.DOWN
        findViewById<TextViewApp>(R.id.zhanghu_money_tip_text).text =
            "当前账户可提现 ${AppUtil.formatPrice(balance)}元"
        findViewById<TextViewApp>(R.id.zhanghu_money_tip_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            // Tapping the balance line fills the amount field with the truncated whole number and
            // moves the cursor to its end.
            val money = df.format(balance)
            findViewById<EditTextApp>(R.id.content_edit).setText(money)
            findViewById<EditTextApp>(R.id.content_edit).setSelection(money.length)
        }
    }

    override fun getLayoutId(): Int = R.layout.mine_activity_tixian
    /**
     * Carries no data; it is posted after a successful withdrawal.
     */
    class TixianSuccessEvent
}
