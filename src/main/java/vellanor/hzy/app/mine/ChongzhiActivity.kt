/*
 * One button checks the typed amount and hands it to PayClient.pay with a callback. The amount
 * goes as the raw typed string, not the parsed number. A paid result posts PaySuccessEvent and
 * finishes; any other result toasts the returned message and keeps the screen open.
 */
package vellanor.hzy.app.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText

import com.pay.stub.PayClient

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.basbean.PaySuccessEvent
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.view.LayoutHeader

/**
 * Top-up: pays the typed amount through the billing client. Only a paid answer tells the
 * wallet (PaySuccessEvent) and closes the screen.
 */
class ChongzhiActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, ChongzhiActivity::class.java))
        }
    }

    override fun getEmptyLayout(): View? = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.mine_activity_chongzhi

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("充值")
        findViewById<View>(R.id.confirm_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            val edit = findViewById<EditText>(R.id.money_edit)
            val amount = edit.text.toString()
            // The checks run in order. An empty field shows its hint. Text that does not parse, or
            // parses to 0 or less, shows a fixed message. For example "abc", "0" and "-5" are
            // refused, while "12.5" goes on to pay.
            when {
                amount.isEmpty() -> showToast(mContext, edit.hint.toString())
                (amount.toDoubleOrNull() ?: 0.0) <= 0.0 -> showToast(mContext, "请输入正确的充值金额")
                // The billing client answers on the main thread.
                else -> PayClient.pay(this, amount) { paid, msg ->
                    if (paid) {
                        // Posted before finish, so listeners hear of the payment as this screen
                        // closes.
                        EventBusUtil.post(PaySuccessEvent())
                        finish()
                    } else {
                        showToast(mContext, msg)
                    }
                }
            }
        }
    }
}
