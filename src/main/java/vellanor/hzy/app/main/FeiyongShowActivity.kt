/*
 * Shows the fee breakdown for one order, fetched by the order id passed in the intent. onCreate
 * reads the extras before calling super.onCreate. initView and retry both show the loading state
 * and request the order info. On success, the common success handler runs, and non-null data goes
 * to initViewData. For orders with more than one driver, initViewData first cuts the driver list
 * down to the current user's entry and copies that entry's status and amounts onto the order. The
 * total and the breakdown then reflect that driver only.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.common.XieyiActivity

import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.FormatTimeUtil
import hzy.app.networklibrary.util.getUserId

import kotlinx.android.synthetic.main.main_activity_daijia_feiyong.*

class FeiyongShowActivity : AppBaseActivity() {

    override fun getEmptyLayout(): View {
        return root_layout
    }
    // Stays 0 when the intent has no "entryType" extra, since that is the default passed to
    // getIntExtra.
    private var entryType = 0
        private var title :String = ""
    private var orderId:String = ""
    // Starts at 1 and is replaced by the order detail's driver count in initViewData; isDuoDaijia
    // treats any value above 1 as a multi-driver order.
    private var driverNum = 1

    companion object {
        /**
         * The extra keys set here must match the ones read in onCreate; title falls back to the
         * default text when the caller omits it.
         */
        fun newInstance(mContext: Context,entryType:Int,orderId:String,title:String = "代驾费用") {
            mContext.startActivity(Intent(mContext, FeiyongShowActivity::class.java).putExtra("entryType", entryType).putExtra("title", title).putExtra("orderId",orderId))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_daijia_feiyong
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate, so the fields already hold them when the base
        // class runs its setup.
        entryType = intent.getIntExtra("entryType", entryType)
        title = intent.getStringExtra("title")
        orderId = intent.getStringExtra("orderId")
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        layout_header.setTitle("")

        initData()
    }

    private fun initData(){
        showEmptyLoading()
        requestData()
    }

    // Repeats the same two steps as initData, so a retry shows the loading state again and
    // re-requests the same orderId.
    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData(){
        // Errors go to the common error handler with the message; a successful response with null
        // data only runs the common success handler and fills nothing.
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.orderInfo(orderId),mContext,this,object :HttpObserver<OrderInfoBean>(mContext){
            override fun next(t: BaseResponse<OrderInfoBean>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@FeiyongShowActivity, null)
                t.data?.let {
                    initViewData(it)
                }
            }
            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@FeiyongShowActivity, errorInfo, null)
            }
        })
    }
    private fun isDuoDaijia():Boolean{
        return driverNum > 1
    }
    private fun initViewData(info: OrderInfoBean){
        driverNum = info.orderDetail.driverNum
        val userId = getUserId(mContext)
        if (isDuoDaijia()) {
            // Keep only the current driver's entry and take its amounts for the order
            if (info.orderDriverList.isNotEmpty()) {
                info.orderDriverList.let {
                    // Walks the list from the end so removeAt(i) never shifts an index still to be
                    // visited. Example: [A, B, C] with the user as B removes C at i=2, keeps B at
                    // i=1 and removes A at i=0, leaving [B].
                    for (i in it.size - 1 downTo 0) {
                        val item = it[i]
                        if (item.driverId != userId) {
                            info.orderDriverList.removeAt(i)
                        } else {
                            // If several entries match the user, the loop ends on the lowest
                            // index, so that entry's amounts win.
                            info.status = item.status
                            info.orderSum = item.income
                            info.couponSum = item.couponSum
                            info.actualPaymentSum = item.actualPaymentSum
                        }
                    }
                }
            }
        }
        // For a multi-driver order, orderSum now holds the current driver's income rather than the
        // order total.
        feiyong_zongji_text.text = "代驾费用总计：${AppUtil.formatPrice(info.orderSum)}元"

        if(info.orderDriverList.isNotEmpty()){
            // The breakdown always uses the first remaining entry, which in the multi-driver case
            // is the user's own entry when one was found.
            val bean = info.orderDriverList[0]
            info.orderDriverList[0].orderDriverRouteInfo?.let {
                // A route id of 0 counts as no route data, and the distance and time views keep
                // their layout text.
                if(it.id != 0){
                    zongxingcheng_text.text = "行驶总里程${AppUtil.formatPrice(it.totalDistance)}公里；总用时${AppUtil.formatPrice(it.totalDuration)}分钟"
                    price_text_total.text = AppUtil.formatPrice(it.durationSurcharge)
                    sanhuanwai_gongli_text.text = "环外行驶里程${AppUtil.formatPrice(it.totalOutRingDistance)}公里"
                    price_text_sanhuanwai.text = AppUtil.formatPrice(it.distanceSurcharge)
                }
            }
            // Total waiting seconds, including the running wait if one is in progress, minus the free minutes
            val chaoshi = if (bean.waitTime != 0L) ((System.currentTimeMillis() - bean.waitTime) / 1000f).toInt() + bean.waitDuration.toInt() else bean.waitDuration.toInt()
            // Free wait is given in minutes and converted to seconds. Example: waitDuration 420 s
            // and baseWaitDuration 5 give 420 - 300 = 120 s of overtime.
            var waitDuration =  chaoshi - (bean.baseWaitDuration * 60).toInt()
            // Clamps to zero so a wait shorter than the free time shows no overtime.
            waitDuration = if(waitDuration>0) waitDuration else 0
            // Multiplied by 1000 because getMinuteByMs takes milliseconds.
            chaoshi_dengtai_time_tip_text.text = "超时等待${FormatTimeUtil.getMinuteByMs(waitDuration * 1000)}分钟"
            // The surcharge shown is the server's value, not computed from the overtime above.
            price_text_chaoshi.text = AppUtil.formatPrice(bean.waitOutTimeSurcharge)
        }

        jijiaguige_text.setOnClickListener {
            // isFastClick drops rapid repeat taps so the rules screen is not opened twice.
            if(AppUtil.isFastClick()){
                return@setOnClickListener
            }
            // Type 2 opens rules page 3 with the maintenance title; every other type opens page 2
            // with the driving title.
            XieyiActivity.newInstance(mContext,if(info.type != 2) 2 else 3,if (info.type == 2) "代保养计费规则说明" else "代驾计价规则说明")
        }
    }
}
