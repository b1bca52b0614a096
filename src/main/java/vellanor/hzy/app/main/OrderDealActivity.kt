/*
 * Opens a full-screen order-handling screen that hosts one MainFragment in ENTRY_TYPE_ORDER_DEAL
 * mode, built from the orderId and orderPushId extras. When a start address is given, newInstance
 * first posts a sticky OrderDealFragment.HujiaoDaijiaEvent bundling both addresses, shop info,
 * phone, entry type and order info, and then starts the activity. initView hides both header title
 * lines. Code holding this activity can later set them through setHeaderTitle and
 * setHeaderBotTitle.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.NoSlideViewPager

class OrderDealActivity : AppBaseActivity() {
    private var title = ""
    /**
     * Stays 0 when the intent lacks orderPushId.
     */
    private var orderPushId = 0
    private var orderId = ""
    private lateinit var mAdapter: FragmentAdapter
    private lateinit var mFragment: MainFragment
    private val mList = ArrayList<MainFragment>()

    override fun getEmptyLayout(): View {
        return findViewById<FrameLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        orderPushId = intent.getIntExtra("orderPushId", orderPushId)
        title = intent.getStringExtra("title")
        orderId = intent.getStringExtra("orderId")
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * This changes only the text and the stored title. Because initView set the main title to
     * GONE, the new text stays hidden until something makes it visible.
     */
    fun setHeaderTitle(title :String){
        this.title = title
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
    }

    /**
     * Both text and visibility are set, and visibility defaults to VISIBLE. A call with only a
     * title therefore reveals the line that initView hid, and passing View.GONE hides it again.
     */
    fun setHeaderBotTitle(title :String ,visibility:Int = View.VISIBLE){
        findViewById<LayoutHeader>(R.id.layout_header).getTitleBot().setText(title)
        findViewById<LayoutHeader>(R.id.layout_header).getTitleBot().visibility = visibility
    }
    override fun initView() {
        // Immersion and margin setup runs before the header is touched, with view_temp passed as
        // the spacer view.
        AppUtil.setFullScreenAndMarginImmersion(immersionBar(), mContext, findViewById(R.id.view_temp), true,
            true)
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
        // Both title lines start hidden, even though setTitle has just filled the main one.
        findViewById<LayoutHeader>(R.id.layout_header).title.visibility = View.GONE
        findViewById<LayoutHeader>(R.id.layout_header).titleBot.visibility = View.GONE
        initData()
        initViewpager()
    }

    private fun initViewpager() {
        mList.clear()
        // orderId and orderPushId reach the fragment only through these arguments.
        mFragment = MainFragment.newInstance(MainFragment.ENTRY_TYPE_ORDER_DEAL, orderId ,orderPushId)
        mList.add(mFragment)
        findViewById<NoSlideViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(supportFragmentManager, mList)
        findViewById<NoSlideViewPager>(R.id.viewpager).adapter = mAdapter
    }

    private fun initData() {

    }
    override fun getLayoutId(): Int {
        return R.layout.main_activity_order_deal
    }
    companion object {

        /**
         * shopInfo, phone, entryType and orderInfo travel only inside the sticky event. With a
         * null startAddressEvent nothing is posted, so those values are dropped and only title,
         * orderPushId and orderId reach the activity.
         */
        fun newInstance(mContext: Context
                        , orderId :String
                        , startAddressEvent: SearchAddressEvent?, endAddressEvent: SearchAddressEvent?, shopInfo: PersonInfoBean? = null, phone:String ?=null, entryType :Int = 0
                        , title: String = "订单处理" , orderInfo :OrderInfoBean? = null ,orderPushId :Int = 0) {
            startAddressEvent?.let {
                val event = OrderDealFragment.HujiaoDaijiaEvent()
                event.startAddressEvent = it
                event.endAddressEvent = endAddressEvent
                event.shopInfo = shopInfo
                event.phone = phone
                event.entryType = entryType
                event.info = orderInfo
                // The event is posted before startActivity, so it is already waiting when the
                // sticky subscriber registers.
                EventBusUtil.postSticky(event)
            }
            mContext.startActivity(
                Intent(mContext, OrderDealActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("orderPushId", orderPushId)
                    .putExtra("orderId", orderId))
        }
    }

}
