/*
 * Shows one notice's title, time and content under a header whose text comes from the intent. The
 * caller uses newInstance, which first posts the notice bean as a sticky NotifyListInfoEvent (only
 * when it is non-null) and then starts the activity with title and objectId extras. The sticky
 * subscriber stores the bean in info. initView then fills the text views from info when it has
 * been set, and otherwise falls back to initData.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.basbean.NotifyListInfoBean
import hzy.app.networklibrary.util.toSumTime3
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotifyDetailActivity : AppBaseActivity() {
    private var title = ""
    private var objectId = 0
    private var info: NotifyListInfoBean? = null
    override fun onStart() {
        super.onStart()
        // removeAllSticky clears every sticky event, not only this screen's, so the notice posted
        // by newInstance is not handed again to later sticky subscribers.
        EventBusUtil.removeAllSticky()
    }

    /**
     * Because it is sticky, this receives the last NotifyListInfoEvent even though it was posted
     * before the activity existed, and it runs on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventInfo(event: NotifyListInfoEvent) {
        info = event.info
    }

    override fun getEmptyLayout(): View {
        return findViewById<NestedScrollView>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate, so title is already set for anything the base
        // class runs during onCreate.
        title = intent.getStringExtra("title")
        objectId = intent.getIntExtra("objectId", objectId)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
        // If no event arrived, info stays null and the empty initData branch runs instead.
        info?.let {
            initViewData(it)
        }?:run{
            initData()
        }
    }

    private fun initViewData(it: NotifyListInfoBean) {
        // A null title or content is shown as an empty string, and createTime is formatted through
        // toSumTime3.
        findViewById<TextViewApp>(R.id.title_text).setText(it.title ?:"")
        findViewById<TextViewApp>(R.id.time_text).setText(it.createTime.toSumTime3())
        findViewById<TextViewApp>(R.id.content_text).setText(it.content ?:"")
    }

    private fun initData() {

    }
    override fun getLayoutId(): Int {
        return R.layout.main_activity_notify_detail
    }
    companion object {

        /**
         * A null info posts no event, so the detail screen opens with only its header text, which
         * defaults to the given title.
         */
        fun newInstance(mContext: Context, objectId: Int, info: NotifyListInfoBean?, title: String = "详情") {
            info?.let {
                val event = NotifyListInfoEvent()
                event.info = it
                EventBusUtil.postSticky(event)
            }
            mContext.startActivity(
                Intent(mContext, NotifyDetailActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("objectId",objectId))
        }
    }

    /**
     * Carries the bean through the sticky bus, because only the title and objectId travel as
     * intent extras.
     */
    class NotifyListInfoEvent {
        var info: NotifyListInfoBean? = null
    }
}
