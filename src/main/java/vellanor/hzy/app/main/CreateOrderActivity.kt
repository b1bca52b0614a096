/*
 * Builds a new order from a form, sends it to the server and, on success, opens the order's detail
 * screen. Tapping the start or destination row opens SearchAddressActivity with a tag made from
 * this context's hash code plus "start" or "end". The picked place comes back as an EventBus
 * SearchAddressEvent, which is matched by that tag. A shop selection event can replace the
 * destination. Pickers fill in the order type, gender and time. The confirm button checks the
 * fields in a fixed order and then calls requestCreateOrder; startAddressEvent, endAddressEvent,
 * shopInfo and orderType are the state shared between the handlers and the request.
 */
package vellanor.hzy.app.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.util.isNoLoginToLogin

import hyz.app.gaodemaplibrary.SearchAddressActivity

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.pickerview.PickerDialogUtil
import hzy.app.pickerview.wheelview.OptionsPickerView
import hzy.app.pickerview.wheelview.TimePickerView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateOrderActivity : AppBaseActivity() {

    /**
     * City of the most recent start or destination pick, passed as the city argument to the next
     * SearchAddressActivity launch; it stays empty until the first pick.
     */
    private var city = ""

    /**
     * Start location; the confirm handler refuses to submit while this is null, even if the start
     * text is filled.
     */
    private var startAddressEvent: SearchAddressEvent? = null

    /**
     * Destination; optional for submission, and filled either by an address search or built from a
     * selected shop.
     */
    private var endAddressEvent: SearchAddressEvent? = null
    /**
     * Gender and order-type choices are filled on the first picker open, and optionSex and
     * optionLx keep the last picked index so the picker reopens at that entry.
     */
    private val mListSex = ArrayList<String>()
    private var optionSex: Int = 0
    private val mListLx = ArrayList<String>()
    private var optionLx: Int = 0

    override fun getEmptyLayout(): View {
        return findViewById(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only events whose eventType equals this instance's hash tag plus "start" or "end" are
     * handled, so searches started from other screens don't change this form. Either branch
     * overwrites city.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: SearchAddressEvent) {
        when {
            event.eventType == mContext.hashCode().toString() + "start" -> {
                city = event.addressCity ?: ""
                startAddressEvent = event
                initViewDataStart(startAddressEvent)
            }
            event.eventType == mContext.hashCode().toString() + "end" -> {
                city = event.addressCity ?: ""
                endAddressEvent = event
                // A destination picked by search drops any earlier shop, so that shop's id is not
                // sent with a destination the shop did not supply.
                shopInfo = null
                initViewDataEnd(endAddressEvent)
            }
        }
    }

    /**
     * Turns a selected shop into a SearchAddressEvent, so that requestCreateOrder and
     * OrderDealActivity receive the destination in the same form as a searched one. If event.info
     * is null, shopInfo becomes null and the previous destination is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: ShopListFragment.SelectShopInfoEvent) {
        if (event.eventType == mContext.hashCode().toString() + "shop") {
            shopInfo = event.info
            shopInfo?.let { info ->
                endAddressEvent = SearchAddressEvent()
                endAddressEvent?.addressProvince = info.province
                endAddressEvent?.addressCity = info.city
                endAddressEvent?.addressArea = info.county

                endAddressEvent?.latitude = info.lat
                endAddressEvent?.longitude = info.lon

                // The synthetic event carries the "shop" tag, not "end".
                endAddressEvent?.eventType = event.eventType
                endAddressEvent?.address = info.address
                endAddressEvent?.addressName = info.address

                initViewDataEnd(endAddressEvent)
            }

        }
    }

    /**
     * Writes the chosen place name into the start field; a null event leaves the field unchanged.
     */
    private fun initViewDataStart(event: SearchAddressEvent?) {
        event?.let {
            val startTv = findViewById<TextViewApp>(R.id.chufadi_text)
            startTv.setText(it.addressName)
        }
    }

    /**
     * Same as initViewDataStart, but for the destination field.
     */
    private fun initViewDataEnd(event: SearchAddressEvent?) {
        event?.let {
            val endTv = findViewById<TextViewApp>(R.id.mudidi_text)
            endTv.setText(it.addressName)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_create_order
    }

    override fun initView() {
        (findViewById<LayoutHeader>(R.id.layout_header)).setTitle("创单上线")
        // The tag suffix passed here must match the suffix checked in eventInfo, or the result is
        // ignored.
        findViewById<LinearLayout>(R.id.chufadi_layout).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            SearchAddressActivity.newInstance(
                mContext,
                city,
                mContext.hashCode().toString() + "start"
            )
        }
        findViewById<LinearLayout>(R.id.mudidi_layout).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            SearchAddressActivity.newInstance(
                mContext,
                city,
                mContext.hashCode().toString() + "end"
            )
        }

        (findViewById<TextViewApp>(R.id.daijia_leixing_text)).setText("代驾单")
        // The default text equals index 0 of mListLx, which matches the initial orderType of 0.
        findViewById<LinearLayout>(R.id.daijia_leixing_layout).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            changeDaijiaLx(findViewById(R.id.daijia_leixing_text))
        }

        findViewById<LinearLayout>(R.id.time_layout).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            val mTv = findViewById<TextViewApp>(R.id.time_text)
            changeDate(mTv)
        }

        findViewById<LinearLayout>(R.id.sex_layout).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            val mSex = findViewById<TextViewApp>(R.id.sex_text)
            changeSex(mSex)
        }

        // The fields are checked in order: type, time, phone, gender (only while sex_layout is
        // visible), name, then start. The first empty one shows its hint as a toast and stops. The
        // destination is never required.
        findViewById<TextViewApp>(R.id.confirm_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            if (!(findViewById<TextViewApp>(R.id.daijia_leixing_text).text?.length
                    ?: 0 > 0)
            ) {
                mContext.showToast(findViewById<TextViewApp>(R.id.daijia_leixing_text).hint.toString())
                return@setOnClickListener
            }
            if (!(findViewById<TextViewApp>(R.id.time_text).text?.length ?: 0 > 0)) {
                mContext.showToast(findViewById<TextViewApp>(R.id.time_text).hint.toString())
                return@setOnClickListener
            }
            if (!(findViewById<EditTextApp>(R.id.phone_edit).text?.length ?: 0 > 0)) {
                mContext.showToast(findViewById<EditTextApp>(R.id.phone_edit).hint.toString())
                return@setOnClickListener
            }
            if (findViewById<LinearLayout>(R.id.sex_layout).visibility == View.VISIBLE) {
                if (!(findViewById<TextViewApp>(R.id.sex_text).text?.length ?: 0 > 0)) {
                    mContext.showToast(findViewById<TextViewApp>(R.id.sex_text).hint.toString())
                    return@setOnClickListener
                }
            }
            if (!(findViewById<EditTextApp>(R.id.name_edit).text?.length ?: 0 > 0)) {
                mContext.showToast(findViewById<EditTextApp>(R.id.name_edit).hint.toString())
                return@setOnClickListener
            }
            if (!(findViewById<TextViewApp>(R.id.chufadi_text).text?.length ?: 0 > 0) || startAddressEvent == null) {
                mContext.showToast(findViewById<TextViewApp>(R.id.chufadi_text).hint.toString())
                return@setOnClickListener
            }
            // The keyboard is hidden before the request starts; the order is only sent when
            // startAddressEvent is present.
            AppUtil.hideInput(this@CreateOrderActivity)
            startAddressEvent?.let { mstartAddressEvent ->
                requestCreateOrder(
                    mstartAddressEvent,
                    endAddressEvent,
                    shopInfo?.id
                )
            }
        }
        initData()
    }

    /**
     * 创单
     */
    private fun requestCreateOrder(
        startAddressEvent: SearchAddressEvent,
        endAddressEvent: SearchAddressEvent?,
        shopId: Int?
    ) {
        // Destination coordinates are formatted only when present; otherwise null is sent for them
        // and for the destination name and city.
        mContext.showDialogLoading(true)
        // Coordinates are sent with exactly six decimals and a dot in every locale, e.g. 30.5
        // becomes "30.500000" and 120.1234567 becomes "120.123457".
        val dfPoint = DecimalFormat("#.000000", DecimalFormatSymbols(Locale.US))
        val timeStr = findViewById<TextViewApp>(R.id.time_text).text.toString()
        // The literal text "现在" is replaced by the current time in the picker's format; any other
        // text is sent as written.
        val makeTime = if (timeStr == "现在") getCurrentDate() else timeStr
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().createOrder(
                dfPoint.format(startAddressEvent.latitude),
                dfPoint.format(startAddressEvent.longitude),
                startAddressEvent.addressName,
                startAddressEvent.addressCity,
                endAddressEvent?.latitude?.let { dfPoint.format(it) },
                endAddressEvent?.longitude?.let { dfPoint.format(it) },
                endAddressEvent?.addressName,
                endAddressEvent?.addressCity,

                orderType,

                (findViewById<EditTextApp>(R.id.phone_edit)).text.toString(),

                shopId,

                1,

                (findViewById<EditTextApp>(R.id.name_edit)).text.toString(),

                makeTime
            ),
            mContext,
            this,
            object : HttpObserver<OrderInfoBean>(mContext) {
                // Only a response with non-null data moves the user on: it posts a refresh event
                // for the order list, opens OrderDealActivity with the submitted data and closes
                // this screen. A null data field leaves the form open.
                override fun next(t: BaseResponse<OrderInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@CreateOrderActivity, null, 1)
                    t.data?.let { data ->
                        EventBusUtil.post(OrderListFragment.RefreshOrderEvent())
                        OrderDealActivity.newInstance(
                            mContext,
                            data.id,
                            startAddressEvent,
                            endAddressEvent,
                            shopInfo,
                            (findViewById<EditTextApp>(R.id.phone_edit)).text.toString(),
                            orderType,
                            "",
                            data
                        )
                        finish()
                    }
                }

                // Errors are handed to the shared error handler with the same arguments pattern as
                // the success path.
                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(
                        mContext,
                        this@CreateOrderActivity,
                        errorInfo,
                        null,
                        1
                    )
                }
            })
    }

    /**
     * 性别
     */
    private fun changeSex(textView: TextView) {
        // The keyboard is hidden first so it does not cover the picker.
        AppUtil.hideInput(mContext)
        if (mListSex.isEmpty()) {
            mListSex.add("先生")
            mListSex.add("女士")
        }
        // The picker opens at optionSex. A selection writes the label to the text view and stores
        // its index.
        PickerDialogUtil.initStringPickerView(
            mContext, optionSex, mListSex,
            object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, options4: Int, v: View?) {
                    textView.text = mListSex[options1]
                    optionSex = options1
                }
            }, "选择性别", R.color.black
        ).show()
    }

    /**
     * 切换代驾类型
     */
    private var orderType = 0
    /**
     * Maps the picked index to orderType: index 0 ("代驾单") gives 0 and index 1 ("代保养单") gives 2.
     * This orderType is sent with the request and passed to OrderDealActivity.
     */
    private fun changeDaijiaLx(textView: TextView) {
        AppUtil.hideInput(mContext)
        if (mListLx.isEmpty()) {
            mListLx.add("代驾单")
            mListLx.add("代保养单")
        }
        PickerDialogUtil.initStringPickerView(
            mContext, optionLx, mListLx,
            object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, options4: Int, v: View?) {
                    textView.text = (mListLx[options1])
                    optionLx = options1
                    orderType = if (optionLx == 0) 0 else 2
                }
            }, "选择代驾类型", R.color.black
        ).show()
    }

    /**
     * Uses the same "yyyy-MM-dd HH:mm" pattern as changeDate, so the server receives one time
     * format whether the user picked "现在" or a time.
     */
    private fun getCurrentDate(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return formatter.format(Date())
    }

    /**
     * 选择出发时间
     */
    private fun changeDate(textView: TextView) {
        // Preselects the picker at the time already in the field. Empty text or "现在" leaves the
        // calendar at the current moment.
        AppUtil.hideInput(mContext)
        val dateStr = textView.text.toString()
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        if (!TextUtils.isEmpty(dateStr) && dateStr != "现在") {
            calendar.time = sdf.parse(dateStr)
        }
        // Both bounds handed to the picker are created as the current time.
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        PickerDialogUtil.initTimePickViewWithHourMinute(
            mContext,
            TimePickerView.OnTimeSelectListener { date, _ ->
                val time = sdf.format(date)
                textView.text = time
            }, calendar, startDate, endDate, "选择时间"
        ).show()
    }

    private fun initData() {
    }

    companion object {
        /**
         * Starts this screen only when isNoLoginToLogin returns true for the calling activity;
         * otherwise nothing is launched here.
         */
        fun newInstance(mContext: BaseActivity) {
            if (mContext.isNoLoginToLogin()) {
                val startToActivity = Intent(mContext, CreateOrderActivity::class.java)
                mContext.startActivity(startToActivity)
            }
        }
    }

    //选择的店铺
    var shopInfo: PersonInfoBean? = null

}
