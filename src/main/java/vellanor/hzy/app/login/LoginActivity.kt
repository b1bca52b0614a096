/*
 * Logs a driver in with account and password. The button validates both fields, then requestLogin
 * shows a loading dialog and calls the login API. On success the returned person is stored as the
 * current user, and hasBaseInfo picks the next screen. On failure the shared error helper handles
 * the message. Both callbacks pass the same trailing 1 to the shared helpers.
 */
package vellanor.hzy.app.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText

import vellanor.hzy.app.MainActivity
import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.mine.UploadInfoActivity

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.setUserInfo
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.view.LayoutHeader

/**
 * Account and password login. A user without base info goes on to fill it in, others to the map.
 */
class LoginActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, LoginActivity::class.java))
        }
    }

    override fun getEmptyLayout(): View = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.login_activity_login

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("登录")
        findViewById<View>(R.id.confirm_text).setOnClickListener {
            // A second tap in quick succession is ignored, so one login request goes out per burst
            // of taps.
            if (AppUtil.isFastClick()) return@setOnClickListener
            val account = findViewById<EditText>(R.id.account_edit)
            val password = findViewById<EditText>(R.id.password_edit)
            // The first empty field's hint is the message.
            when {
                // Account is checked before password, so with both empty only the account hint
                // appears. Only emptiness is checked, and the texts are sent as typed.
                account.text.isNullOrEmpty() -> showToast(mContext, account.hint.toString())
                password.text.isNullOrEmpty() -> showToast(mContext, password.hint.toString())
                else -> requestLogin(account.text.toString(), password.text.toString())
            }
        }
    }

    private fun requestLogin(account: String, password: String) {
        // The loading dialog is shown before the request starts.
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().login(account, password), mContext, this,
            object : HttpObserver<PersonInfoBean>(mContext) {
                override fun next(t: BaseResponse<PersonInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@LoginActivity, null, 1)
                    // A success without data stops here: no user is stored and the screen stays
                    // open.
                    val data = t.data ?: return
                    // Stores the user with its id and token; from here on the user is logged in.
                    mContext.setUserInfo(data)
                    // Only hasBaseInfo == 0 leads to UploadInfoActivity; every other value leads
                    // to MainActivity.
                    if (data.hasBaseInfo == 0) {
                        UploadInfoActivity.newInstance(mContext)
                    } else {
                        // MainActivity finishes every other screen, this one included.
                        MainActivity.newInstance(mContext)
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@LoginActivity, errorInfo, null, 1)
                }
            })
    }
}
