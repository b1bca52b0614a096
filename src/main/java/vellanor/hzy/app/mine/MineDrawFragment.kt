/*
 * Shows the current user's profile panel: header, name, VIP card, score and shortcut entries to
 * other screens. Views are wired once in initView, and requestData is the single loading path, run
 * from initData, from pull-to-refresh and from an UpdateUserInfoEvent whose eventType is
 * UploadInfoActivity's class name. When mContext.isLoginOnly() is false, it resets the panel to
 * defaults without a request. Otherwise it fetches userInfo for getUserId, and initViewData fills
 * the views. Each outcome posts a MainActivity.RefreshHeadIconEvent carrying the avatar or an
 * empty string, so other subscribers stay in step with this panel.
 */
package vellanor.hzy.app.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import vellanor.hzy.app.MainActivity
import vellanor.hzy.app.R
import vellanor.hzy.app.main.KehupingjiaActivity
import vellanor.hzy.app.main.OrderListActivity
import vellanor.hzy.app.main.TongjiActivity
import vellanor.hzy.app.main.YonghuzhinanActivity
import vellanor.hzy.app.util.isNoLoginToLogin

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.UpdateUserInfoEvent
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.getVipText
import hzy.app.networklibrary.util.setUserInfo
import hzy.app.networklibrary.util.viewSetLayoutParamsMarginLinear
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineDrawFragment : BaseFragment() {

    /**
     * Reads back the entryType that newInstance stored. When no arguments bundle is set, the field
     * keeps its default of 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            entryType = it.getInt("entryType")
        }
    }

    private var entryType = 0

    companion object {
        /**
         * Packs entryType into the arguments under the same "entryType" key that onCreate reads,
         * so the value survives the fragment being re-created by the system.
         */
        fun newInstance(entryType: Int = 0) =
            MineDrawFragment().apply {
                arguments = Bundle().apply {
                    putInt("entryType", entryType)
                }
            }
    }

    override fun getEmptyLayout(): View {
        return mView.findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Root setup runs here only if the fragment is already visible. Otherwise
        // setUserVisibleHint runs it later, when the fragment becomes visible.
        if (isUserVisible()) {
            this.initRootLayout()
        }
        return mView
    }



    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility changes that arrive before isInitView() is true are ignored, because the
        // visible case is handled by onCreateView itself.
        if (!this.isInitView()) {
            return
        }
        // Skipping when isInitRoot() is already true keeps repeated visibility toggles from
        // running initRootLayout again.
        if (isUserVisible() && !this.isInitRoot()) {
            this.initRootLayout()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: UpdateUserInfoEvent) {
        // Events that arrive before root setup are dropped, because the panel's views have not
        // been prepared yet.
        if (!isInitRoot()) {
            return
        }
        // Only updates whose eventType equals UploadInfoActivity's class name trigger a reload.
        // Every other UpdateUserInfoEvent is ignored here.
        if (event.eventType == UploadInfoActivity::class.java.name) {
            this.requestData()
        }
    }


    override fun initView(mView: View) {
        ViewUtil.initSrlNestScroll(
            mView.findViewById(R.id.srl),
            mView.findViewById(R.id.nest_scroll_view), true, false
        )

        // Adds the status bar height as a top margin on view_temp, so the content below it starts
        // under the status bar instead of behind it.
        viewSetLayoutParamsMarginLinear(
            mView.findViewById(R.id.view_temp),
            0, AppUtil.getStatusHeight(mContext), 0, 0
        )
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            this.requestData()
        }

        // Each click handler in this method first drops rapid repeated taps via
        // AppUtil.isFastClick(). The profile editor opens only when mContext.isNoLoginToLogin()
        // returns true.
        mView.findViewById<LinearLayout>(R.id.user_info_layout).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            if (mContext.isNoLoginToLogin()) {
                UploadInfoActivity.newInstance(mContext, "个人信息")
            }
        }

        mView.findViewById<TextViewApp>(R.id.wodedingdan).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            OrderListActivity.newInstance(mContext)
        }

        mView.findViewById<TextViewApp>(R.id.wodeqianbao).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            // QianbaoActivity.newInstance makes its own isNoLoginToLogin check before starting, so
            // no check is needed here.
            QianbaoActivity.newInstance(mContext)

        }

        mView.findViewById<TextViewApp>(R.id.chengkepingjia).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            KehupingjiaActivity.newInstance(mContext)
        }
        mView.findViewById<TextViewApp>(R.id.tongjizhongxin).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            TongjiActivity.newInstance(mContext)
        }
        mView.findViewById<TextViewApp>(R.id.bangzhuzhongxin).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            YonghuzhinanActivity.newInstance(mContext)
        }
        mView.findViewById<TextViewApp>(R.id.setting).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            SettingActivity.newInstance(mContext)
        }
    }

    override fun initData() {
        this.requestData()
    }


    private fun requestData() {
        // When isLoginOnly() is false, no request is made. The VIP card is hidden, and the default
        // avatar and the "点击登录" prompt are shown. nextInfoCommon is still called with the srl and
        // 1, as on the success path, so pull-to-refresh goes through the same completion call.
        if (!mContext.isLoginOnly()) {
            mView.findViewById<LinearLayout>(R.id.vip_info_layout).visibility = View.GONE
            mView.findViewById<HeaderWithViewLayout>(R.id.header_view_layout)
                .setHeadIcon(R.drawable.yhtx)
            mView.findViewById<TextViewApp>(R.id.name_text)
                .text = "点击登录"
            BaseRequestUtil.nextInfoCommon(
                mContext, this,
                mView.findViewById<SmartRefreshLayout>(R.id.srl),
                1
            )
            //同时存入空的头像
            // Posting an empty headIcon tells RefreshHeadIconEvent subscribers to drop any
            // avatar from an earlier session.
            val event = MainActivity.RefreshHeadIconEvent()
            event.headIcon = ""
            EventBusUtil.post(event)

            // Returning here keeps the userInfo request below from running on this path.
            return
        }

        // The response arrives through the HttpObserver callbacks. Those call nextInfoCommon or
        // errorInfoCommon with the same srl and 1 as the branch above.
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().userInfo(
                getUserId(mContext)
            ),
            mContext, this, object : HttpObserver<PersonInfoBean>(mContext) {
                override fun next(t: BaseResponse<PersonInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(
                        mContext, this@MineDrawFragment,
                        mView.findViewById<SmartRefreshLayout>(R.id.srl),
                        1
                    )
                    // A success response with null data still completes the refresh, but it leaves
                    // the previously shown values on screen.
                    t.data?.let {
                        initViewData(it)
                    }
                }

                // On failure, the avatar resets to the default and name_text shows the error
                // message, or an empty string when it is null. An empty headIcon is posted so
                // other subscribers drop the avatar too. The VIP card and score keep whatever they
                // last showed.
                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(
                        mContext, this@MineDrawFragment, errorInfo,
                        mView.findViewById<SmartRefreshLayout>(R.id.srl),
                        1
                    )
                    mView.findViewById<HeaderWithViewLayout>(R.id.header_view_layout)
                        .setHeadIcon(R.drawable.yhtx)
                    mView.findViewById<TextViewApp>(R.id.name_text)
                        .text = errorInfo ?: ""
                    //同时存入空的头像
                    val event = MainActivity.RefreshHeadIconEvent()
                    event.headIcon = ""
                    EventBusUtil.post(event)
                }
            }
        )
    }

    /**
     * Posts the avatar first, with a null headIcon mapped to an empty string. It then fills the
     * VIP card, passes info to mContext.setUserInfo, and finally fills the header, name, score and
     * gonghao texts.
     */
    private fun initViewData(info: PersonInfoBean) {
        //同时存如头像
        val event = MainActivity.RefreshHeadIconEvent()
        event.headIcon = info.headIcon ?: ""
        EventBusUtil.post(event)



        // The result of getVipText() decides whether the card is shown: an empty text hides
        // vip_info_layout, and any other text shows it.
        val vipText = info.level.getVipText()
        mView.findViewById<TextViewApp>(R.id.vip_text).text = vipText
        mView.findViewById<LinearLayout>(R.id.vip_info_layout).visibility =
            if (vipText.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        //VIP背景
        mView.findViewById<LinearLayout>(R.id.vip_info_layout)
            .setBackgroundResource(getVipBgResource(info.level))
        mView.findViewById<TextViewApp>(R.id.vip_current_text).text =
            "当前经验${info.empiric}"
        mView.findViewById<TextViewApp>(R.id.vip_next_text).text =
            "升级还需${info.upgradeSurplusEmpiric}经验"
        // setOnClickListener replaces the previous listener, so repeated refreshes still leave a
        // single handler on the card.
        mView.findViewById<LinearLayout>(R.id.vip_info_layout).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            if (mContext.isNoLoginToLogin()) {
                QianbaoMingxiActivity.newInstance(mContext, "经验明细", 1)
            }
        }

        mContext.setUserInfo(info)



        mView.findViewById<HeaderWithViewLayout>(R.id.header_view_layout)
            .setHeadIcon(info.headIcon)
        mView.findViewById<TextViewApp>(R.id.name_text)
            .text = info.nickname
        // The score is shown through AppUtil.formatPrice rather than as the raw value.
        mView.findViewById<TextViewApp>(R.id.score_text)
            .text = AppUtil.formatPrice(info.score)
        mView.findViewById<TextViewApp>(R.id.gonghao_text)
            .text = "工号:${info.username}"
    }


    /**
     * Maps level to the card background. Levels 2, 3 and 4 each have their own drawable; every
     * other value, such as 0, 1 or 5, falls back to hy_qt_1. For example, level 3 gives hy_hj_1.
     */
    private fun getVipBgResource(level: Int): Int {
        return when (level) {
            2 -> R.drawable.hy_by_1
            3 -> R.drawable.hy_hj_1
            4 -> R.drawable.hy_zs_1
            else -> R.drawable.hy_qt_1
        }
    }

    override fun getLayoutId(): Int = R.layout.mine_fragment_drawer
}
