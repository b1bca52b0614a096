/*
 * Covers login and the screens around it, against the stub backend: wrong and right credentials,
 * where a user without base info is sent, logout from settings, the agreement page with its error
 * and retry states, the upgrade prompt and the shared tip dialog. submit types the credentials and
 * taps through AppTest's click. waitStarted waits until the asynchronous answer has started a
 * screen, and upgradeDialog finds a showing AlertDialog by its title text.
 */
package vellanor.hzy.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.getToken
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.getUserInfo
import hzy.stub.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vellanor.hzy.app.common.AppTipDialogFragment
import vellanor.hzy.app.common.XieyiActivity
import vellanor.hzy.app.login.LoginActivity
import vellanor.hzy.app.mine.SettingActivity
import vellanor.hzy.app.mine.UploadInfoActivity
import vellanor.hzy.app.mine.UploadInfoFragment
import vellanor.hzy.app.util.isNoLoginToLogin

class LoginTest : AppTest() {

    private fun submit(login: LoginActivity, account: String, password: String) {
        login.findViewById<EditText>(R.id.account_edit).setText(account)
        login.findViewById<EditText>(R.id.password_edit).setText(password)
        click(login.findViewById(R.id.confirm_text))
    }

    private fun waitStarted(from: Activity) = waitFor("a started screen") { shadowOf(from).peekNextStartedActivity() != null }

    /**
     * Searches every dialog shown so far for an AlertDialog that is still showing and has a text
     * starting with the upgrade title; null while there is none.
     */
    private fun upgradeDialog(): AlertDialog? =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> t.startsWith("发现新版本") } }

    @Test
    fun loginWrongPasswordThenSeededAccountThenWithoutBaseInfo() {
        val login = start<LoginActivity>()
        submit(login, "13800000000", "654321")
        // The backend's message is shown as a toast and nothing is stored, so the user id stays 0.
        waitFor("server's message") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
        assertEquals(0, getUserId(context))

        // The same screen is used again; with the right password the session is saved and
        // MainActivity is started.
        submit(login, "13800000000", "123456")
        waitStarted(login)
        next(login, MainActivity::class.java)
        assertEquals(1, getUserId(context))
        assertEquals("张师傅", getUserInfo(context)!!.nickname)
        assertTrue(getToken(context).isNotEmpty())

        // User 2's session replaces user 1's, and because that account lacks base info the upload
        // screen opens instead of MainActivity, with entryType 0.
        val other = start<LoginActivity>()
        submit(other, "13900000000", "123456")
        waitStarted(other)
        val upload = next(other, UploadInfoActivity::class.java)
        assertEquals(2, getUserId(context))
        assertTrue(texts(upload.findViewById(R.id.layout_header)).contains("填写个人信息"))
        val fragment = upload.supportFragmentManager.fragments.filterIsInstance<UploadInfoFragment>().single()
        assertEquals(0, fragment.arguments!!.getInt("entryType")) // ENTRY_TYPE_BASE_INFO
    }

    @Test
    fun settingLogsOut() {
        login()
        // After login the extension form of the check reports logged in without opening anything.
        assertTrue(context.isNoLoginToLogin())
        val setting = start<SettingActivity>()
        click(setting.findViewById(R.id.logout_text))
        // Logout clears the stored id and user info within the click itself, before the next
        // screen is built.
        assertEquals(0, getUserId(context))
        assertNull(getUserInfo(context))
        next(setting, MainActivity::class.java)
        // Logged out, a screen behind login sends the user to the login screen.
        assertFalse(isNoLoginToLogin(setting))
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
    }

    @Test
    fun xieyiShowsTextOfItsTypeAndBackendErrorInErrorState() {
        val xieyi = start<XieyiActivity>(Intent(context, XieyiActivity::class.java).putExtra("type", 2).putExtra("title", "计价规则"))
        val content = xieyi.findViewById<TextView>(R.id.content_text)
        // The text for type 2 loads asynchronously, so its start is awaited.
        waitFor("agreement text") { content.text.startsWith("起步价39元（含10公里）") }
        assertTrue(texts(xieyi.findViewById(R.id.layout_header)).contains("计价规则"))

        // errorInfoCommon: the backend's error message becomes the page's error state.
        val missing = start<XieyiActivity>(Intent(context, XieyiActivity::class.java).putExtra("type", 99))
        // An unknown type gets an error answer, and its message plus the retry suffix becomes the
        // empty-state text while the content stays blank.
        waitFor("error state") { missing.emptyStateText?.toString() == "内容不存在，点击重试" }
        assertEquals("", missing.findViewById<TextView>(R.id.content_text).text.toString())
    }

    @Test
    fun unreachableBackendShowsErrorAndRetryLoads() {
        // Stopping the backend before the request makes the load fail at the network level.
        StubServer.stop()
        val xieyi = start<XieyiActivity>(Intent(context, XieyiActivity::class.java).putExtra("type", 2))
        waitFor("network error") { xieyi.emptyStateText?.toString() == "网络连接失败，请稍后重试，点击重试" }
        // The restart picks a new free port, so the base URL has to be set again before the retry.
        StubServer.start(0)
        BaseRequestUtil.setBaseUrl(StubServer.baseUrl())
        val content = xieyi.findViewById<ViewGroup>(android.R.id.content)
        // The error view is the last child added to the content frame, and a tap on it reloads.
        click(content.getChildAt(content.childCount - 1))
        waitFor("agreement text after retry") { xieyi.emptyStateText == null }
        assertTrue(xieyi.findViewById<TextView>(R.id.content_text).text.startsWith("起步价39元"))
    }

    @Test
    fun upgradeOffersNewerVersionOnly() {
        // The app is version 1; agreement -10 offers version 2.
        val main = start<MainActivity>()
        waitFor("upgrade dialog") { upgradeDialog() != null }
        val dialog = upgradeDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("发现新版本 1.1.0"))
        // The positive button must start a view intent for the download file the backend serves.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        // Reads all started intents, since the upgrade intent need not be the only one.
        val intents = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertTrue(intents.any { it.action == Intent.ACTION_VIEW && it.dataString == StubServer.baseUrl() + "files/app.apk" })

        // Installed version 2 is current: nothing is offered.
        main.finish()
        ShadowDialog.reset()
        // With the installed version code raised to 2, the offered version is no longer newer.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 2
        start<MainActivity>()
        val end = System.currentTimeMillis() + 2000
        // Nothing signals that no offer is coming, so two seconds of looper time and wall time
        // pass before the check.
        while (System.currentTimeMillis() < end) idleFor(100).also { Thread.sleep(20) }
        assertNull(upgradeDialog())
    }

    @Test
    fun tipDialogConfirmCallsListener() {
        val host = start<SettingActivity>()
        var confirmed = 0
        // Each call shows a fresh dialog tied to the same counter, so cancel and confirm are
        // checked one at a time.
        fun show(): Fragment = AppTipDialogFragment.newInstance("确定拒绝接单吗？").apply {
            mOnDismissListener = object : BaseDialogFragment.OnDismissListener { override fun onConfirmClick() { confirmed++ } }
            show(host.supportFragmentManager, "tip")
            host.supportFragmentManager.executePendingTransactions()
        }
        val first = show()
        assertTrue(texts(first.view!!).contains("确定拒绝接单吗？"))
        click(first.view!!.findViewById(R.id.cancel_text))
        assertEquals(0, confirmed)
        val second = show()
        click(second.view!!.findViewById(R.id.confirm_text))
        assertEquals(1, confirmed)
        // Confirming calls the listener once and dismisses the dialog.
        assertFalse(second.isAdded)
    }
}
