/*
 * Runs a work-panel fragment that shows today's order count, accumulated listening time and
 * income, and lets the user switch a server-side listening status on or off. Visibility triggers
 * lazy root initialisation, after which initData and requestSearchData call requestUserInfo.
 * requestUserInfo and requestUpdateUserStatus call each other: a status update always ends with a
 * fresh user-info load. The loaded status drives the radar ripple, the fading tip animation and a
 * TimerUtil that adds to timeDuration. EventBus events carry start addresses from the parent
 * MainFragment and external status changes into the same paths.
 */
package vellanor.hzy.app.main

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.github.florent37.viewanimator.ViewAnimator

import vellanor.hzy.app.R
import vellanor.hzy.app.view.RadarView

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.AudioVibratorUtils
import hzy.app.networklibrary.util.FormatTimeUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.TimerUtil
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @describe 工作台
 */
class MainGongzuotaiBotFragment : BaseFragment() {

    /**
     * Read from the "entryType" argument in onCreate; defaults to 0 when there are no arguments.
     */
    private var entryType = 0
    /**
     * Set once the user picks a start address through a "start" event; from then on, "init"
     * address events are ignored.
     */
    private var isSelectStartAddress = false
    private var startAddressEvent: SearchAddressEvent? = null

    /**
     * Geolocation is disallowed only after the user has chosen a start address, so an automatic
     * lookup cannot replace that choice.
     */
    override fun isDisallowGeoLocation(): Boolean {
        return isSelectStartAddress
    }

    companion object {
        /**
         * Stores entryType in the arguments Bundle so onCreate can read it back when the fragment
         * is recreated.
         */
        fun newInstance(entryType: Int = 0): MainGongzuotaiBotFragment {
            val args = Bundle()
            val fragment = MainGongzuotaiBotFragment()
            args.putInt("entryType", entryType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            entryType = arguments!!.getInt("entryType")
        }
    }

    override fun getEmptyLayout(): View {
        return mView.findViewById<NestedScrollView>(R.id.root_layout)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The root layout is built here only if the fragment is already visible; otherwise
        // setUserVisibleHint builds it later.
        if (isUserVisible()) {
            initRootLayout()
        }
        return mView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: SearchAddressEvent) {
        // Events that arrive before the root layout exists are dropped, because the handler writes
        // into views.
        if (!isInitRoot()) return
        // Event types are prefixed with this instance's hashCode, so only replies to requests made
        // by this fragment are handled (see the geoCoderLocation call in initView).
        if (event.eventType == hashCode().toString() + "start" || event.eventType == hashCode().toString() + "init") {
            // After a manual start choice, a late "init" result from automatic geocoding must not
            // overwrite it.
            if (isSelectStartAddress && event.eventType == hashCode().toString() + "init") return
            city = event.addressCity ?: ""
            startAddressEvent = event
            initViewDataStart(startAddressEvent)
            val pFragment = parentFragment
            // Only a manual "start" pick locks the address and moves the start marker on the
            // parent map.
            if (event.eventType == hashCode().toString() + "start" && pFragment != null && pFragment is MainFragment) {
                isSelectStartAddress = true
                pFragment.setMapMarkerStart(event.latitude, event.longitude)
            }
        }
    }

    private var city = ""
    /**
     * Does nothing on a null event; otherwise it fills the start-address texts and then resizes
     * the parent appbar to the new content height.
     */
    private fun initViewDataStart(startEvent: SearchAddressEvent?) {
        if (startEvent != null) {
            mView.findViewById<TextViewApp>(R.id.chufadi_text).text = startEvent.addressName
            mView.findViewById<TextViewApp>(R.id.chufadi_text_address).text = startEvent.address
            // post defers the measurement until after layout, so height reflects the new address
            // text rather than a stale or zero value.
            mView.findViewById<LinearLayout>(R.id.content_layout).post {
                val contentHeight = mView.findViewById<LinearLayout>(R.id.content_layout).height
                LogUtil.show("content_layout.height:$contentHeight", "postHeight")
                viewSetAppbarHeight(contentHeight)
            }
        }
    }

    private var animator: ViewAnimator? = null
    /**
     * Cancels the tip animation and the listening timer so neither keeps running after the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (animator != null) {
            animator!!.cancel()
        }
        if (timerUtil != null) {
            timerUtil!!.cancelTime()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isInitRoot()) return
    }

    /**
     * @describe 刷新个人信息请求
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshUserInfoEvent) {
        if (!isInitRoot()) return
        // Status 0 stops the local timer first and then tells the server to stop listening; any
        // other status restarts the effects and reloads the user info.
        if (event.status == 0) {
            if (timerUtil != null) {
                timerUtil!!.cancelTime()
            }
            requestUpdateUserStatus(0)
        } else {
            startTingdan()
            requestUserInfo()
        }
    }

    class RefreshUserInfoEvent {
        var status: Int = 0
    }

    /**
     * @describe 更新用户状态
     */
    private fun requestUpdateUserStatus(status: Int, isToTingdanAct: Boolean = false) {
        // The loading dialog is shown only for the user-initiated start path that opens
        // TingdanActivity.
        if (isToTingdanAct) {
            mContext.showDialogLoading(true)
        }
        // Sends the current timeDuration with the new status; the timestamp is the current time
        // when starting and 0 when stopping.
        BaseRequestUtil.requestApiString(
            BaseRequestUtil.getHttpApi().updateUserStatus(
                getUserId(mContext),
                status,
                timeDuration,
                if (status != 0) System.currentTimeMillis() else 0
            ), mContext, this,
            object : HttpObserver<String>(mContext) {
                override fun next(response: BaseResponse<String>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@MainGongzuotaiBotFragment, null, 1)
                    if (status == 0) {
                        // this@ status is the field, which still holds the pre-update status, so
                        // the sound plays only on a real 1→0 change, not on a repeated stop.
                        if (this@MainGongzuotaiBotFragment.status == 1) {
                            AudioVibratorUtils.playVoice(mContext.applicationContext, true, 3, true)
                        }
                        stopTingdan()
                        if (timerUtil != null) {
                            timerUtil!!.cancelTime()
                        }
                    } else if (isToTingdanAct) {
                        // Likewise, the start sound plays only on a real 0→1 change; the activity
                        // opens either way.
                        if (this@MainGongzuotaiBotFragment.status == 0) {
                            AudioVibratorUtils.playVoice(mContext.applicationContext, true, 2, true)
                        }
                        TingdanActivity.newInstance(mContext)
                    }
                    // Passing true makes requestUserInfo go straight to the info request instead
                    // of turning back into another status update.
                    requestUserInfo(true)
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@MainGongzuotaiBotFragment, errorInfo, null, 1)
                }

            })
    }

    /**
     * @describe 请求用户信息
     */
    internal var timerUtil: TimerUtil? = null
    internal var timeDuration: Long = 0
    internal var status = 0
    /**
     * When not called from an update and time has already been counted locally, the local duration
     * is pushed first; that update then calls back here with isFromUpdate = true.
     */
    fun requestUserInfo(isFromUpdate: Boolean = false) {
        if (!isFromUpdate && timeDuration != 0L) {
            requestUpdateUserStatus(status)
            return
        }
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().userInfo(getUserId(mContext)), mContext, this,
            object : HttpObserver<PersonInfoBean?>(mContext) {
                override fun next(response: BaseResponse<PersonInfoBean?>) {
                    val data = response.data
                    if (data != null) {
                        mView.findViewById<TextViewApp>(R.id.dingdan_num_text).text =
                            "" + (data.totalReceiveOrderNum - data.currentReceiveOrderNum)
                        timeDuration =
                            if (data.todayLastListenTime != 0L) data.todayListenDuration + ((System.currentTimeMillis() - data.todayLastListenTime) / 1000F).toLong() else data.todayListenDuration
                        status = data.status
                        // timeDuration is kept in seconds and multiplied by 1000 for the
                        // millisecond formatter.
                        mView.findViewById<TextViewApp>(R.id.tingdan_time_text).text = FormatTimeUtil.formatTimeMsToHmsmEn(timeDuration * 1000)
                        mView.findViewById<TextViewApp>(R.id.shouru_text).setText(AppUtil.formatPrice(data.todayIncome))
                        if (data.status == 0) {
                            stopTingdan()
                            if (timerUtil != null) {
                                timerUtil!!.cancelTime()
                            }
                        } else {
                            startTingdan()
                            if (timerUtil != null) {
                                timerUtil!!.startTimer(mContext, 1000)
                            }
                        }
                        // A balance under 100 while listening forces the status back to 0 on the
                        // server.
                        if (data.balance < 100 && data.status == 1) {
                            requestUpdateUserStatus(0)
                        }
                    }
                }

                override fun error(errorInfo: String?) {
                }

            })
    }

    /**
     * @describe 开启听单特效
     */
    private fun startTingdan() {
        // The guard on the running ripple makes repeated calls harmless: effects and the animator
        // are not restarted while already active.
        if (!mView.findViewById<RadarView>(R.id.radar_view).isRippleAnimationRunning) {
            mView.findViewById<RadarView>(R.id.radar_view).startRippleAnimation()
            if (animator != null) {
                animator!!.cancel()
            }
            mView.findViewById<TextViewApp>(R.id.kaishitingdan).text = "听单中"
            // The tip fades from alpha 1 to 0 over 3000 ms; stopTingdan sets alpha back to 1.
            animator = ViewAnimator
                .animate(mView.findViewById<TextViewApp>(R.id.kaishitingdan_bg_tip))
                .alpha(1f, 0f)
                .duration(3000)
                .start()
        }
    }

    fun stopTingdan() {
        // Acts only while the ripple runs, so stopping twice does nothing on the second call.
        if (mView.findViewById<RadarView>(R.id.radar_view).isRippleAnimationRunning) {
            if (animator != null) {
                animator!!.cancel()
            }
            mView.findViewById<RadarView>(R.id.radar_view).stopRippleAnimation()
            mView.findViewById<TextViewApp>(R.id.kaishitingdan_bg_tip).alpha = 1f
            mView.findViewById<TextViewApp>(R.id.kaishitingdan).text = "开始听单"
        }
    }

    /**
     * @describe 改变appbar 高度
     */
    fun viewSetAppbarHeight(minHeight: Int) {
        // Converts a content height into a top offset from the bottom of the screen plus the
        // status bar. For example, 1920 + 60 − 600 = 1380.
        val minY = AppUtil.displayH + AppUtil.getStatusHeight(mContext) - minHeight
        val pFragment = parentFragment
        if (pFragment != null && pFragment is MainFragment) {
            pFragment.viewSetAppbarHeight(minY)
        }
    }

    override fun initView(mView: View) {
        // Each timer period adds one second to timeDuration and redraws the time text; the timer
        // itself starts only when loaded status is non-zero.
        timerUtil = TimerUtil(object : TimerUtil.TimerListener {
            override fun periodTime() {
                timeDuration++
                mView.findViewById<TextViewApp>(R.id.tingdan_time_text).text = FormatTimeUtil.formatTimeMsToHmsmEn(timeDuration * 1000)
            }
        })
        mView.findViewById<LinearLayout>(R.id.content_layout).post {
            val contentHeight = mView.findViewById<LinearLayout>(R.id.content_layout).height
            LogUtil.show("content_layout.height:$contentHeight", "postHeight")
            viewSetAppbarHeight(contentHeight)
        }

        // Asks the parent for an automatic geocode once the root is laid out; the result comes
        // back as this instance's "init" SearchAddressEvent.
        mView.findViewById<NestedScrollView>(R.id.root_layout).post {
            val pFragment = parentFragment
            if (pFragment != null && pFragment is MainFragment) {
                pFragment.geoCoderLocation(hashCode().toString() + "init")
            }
        }

        mView.findViewById<TextViewApp>(R.id.chuangdanshangxian).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each click handler returns early on rapid repeat taps to avoid duplicate
                // activities or requests.
                if (AppUtil.isFastClick()) return
                CreateOrderActivity.newInstance(mContext)
            }
        })
        mView.findViewById<TextViewApp>(R.id.kaishitingdan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick()) return
                // Starting to listen sets status 1 and, on success, opens TingdanActivity.
                requestUpdateUserStatus(1, true)
            }
        })
        mView.findViewById<LinearLayout>(R.id.shouru_info_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick()) return
                TongjiActivity.newInstance(mContext)
            }
        })
        mView.findViewById<LinearLayout>(R.id.order_info_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick()) return
                OrderListActivity.newInstance(mContext)
            }
        })
        mView.findViewById<LinearLayout>(R.id.duration_info_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick()) return
                requestUpdateUserStatus(1, true)
            }
        })
    }

    override fun requestSearchData(isFirst: Boolean) {
        // Reloads the user info only after the root layout has been built.
        if (!isInitRoot()) return
        requestUserInfo()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view exists, nothing can be built; the root layout is built lazily on the
        // first visible call.
        if (!isInitView()) return
        if (isUserVisible() && !isInitRoot()) {
            initRootLayout()
        }
    }

    override fun initData() {
        requestUserInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_gongzuotai_bot
    }


}
