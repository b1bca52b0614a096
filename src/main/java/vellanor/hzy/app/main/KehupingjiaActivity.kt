/*
 * Shows the current user's rating summary: the overall score as stars and as text, the total order
 * count and the order count for each star level. newInstance only starts the screen when
 * isNoLoginToLogin returns true. initView makes the star bar display-only, wires the link to the
 * review list, and then loads the data. retry repeats the same load. A successful commentTongji
 * response passes through the common success handler, and non-null data fills the views through
 * initViewData.
 */
package vellanor.hzy.app.main

import android.content.Intent
import android.os.Bundle
import android.view.View

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity
import vellanor.hzy.app.util.isNoLoginToLogin

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.CommentTongjiInfo
import hzy.app.networklibrary.util.AppUtil

import kotlinx.android.synthetic.main.main_activity_kehu_pingjia.*

class KehupingjiaActivity : AppBaseActivity() {

    override fun getEmptyLayout(): View {
        return root_layout
    }
    companion object {
        fun newInstance(mContext: BaseActivity) {
            // When isNoLoginToLogin returns false, nothing is started from here.
            if(isNoLoginToLogin(mContext)){
                mContext.startActivity(Intent(mContext, KehupingjiaActivity::class.java))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_kehu_pingjia
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        layout_header.setTitle("乘客评价")
        // Touch is turned off so the stars only display the loaded score and cannot be changed by
        // the user.
        star_content.setAllowTouch(false)
        chengkepingjia.setOnClickListener {
            if(AppUtil.isFastClick()){
                return@setOnClickListener
            }
            // isFastClick above drops rapid repeat taps, so at most one review list opens per
            // quick burst.
            PingjiaListActivity.newInstance(mContext)
        }
        initData()
    }

    private fun initData(){
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData(){
        // Errors go to the common error handler; a success with null data leaves the views as they
        // were.
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.commentTongji(),mContext,this,object :HttpObserver<CommentTongjiInfo>(mContext){
            override fun next(t: BaseResponse<CommentTongjiInfo>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@KehupingjiaActivity, null)
                t.data?.let {
                    initViewData(it)
                }
            }
            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@KehupingjiaActivity, errorInfo, null)
            }
        })
    }

    /**
     * 设置数据
     * **/
    private fun initViewData(info: CommentTongjiInfo){
        // The score is formatted first and then parsed back, so the stars show the same rounded
        // value as the text below them.
        star_content.setMark(AppUtil.formatPrice(info.score).toFloat())
        pingjia_score_text.text = AppUtil.formatPrice(info.score)
        order_num_text.text = "共${info.totalOrderNum}单"
        // All five counts are reset first, so a level missing from levelList shows "0单" and a
        // count left over from an earlier load is cleared.
        order_sum_1.text = "0单"
        order_sum_2.text = "0单"
        order_sum_3.text = "0单"
        order_sum_4.text = "0单"
        order_sum_5.text = "0单"
        if(info.levelList.isNotEmpty()){
            for(level in info.levelList){
                // scorel is matched exactly against 1.0 to 5.0. A value such as 4.5 updates no
                // row, and if a level appears twice, the later entry's count is shown.
                when(level.scorel){
                    1.0 -> {
                        order_sum_1.text = "${level.orderNum}单"
                    }
                    2.0 -> {
                        order_sum_2.text = "${level.orderNum}单"
                    }
                    3.0 -> {
                        order_sum_3.text = "${level.orderNum}单"
                    }
                    4.0 -> {
                        order_sum_4.text = "${level.orderNum}单"
                    }
                    5.0 -> {
                        order_sum_5.text = "${level.orderNum}单"
                    }
                }
            }
        }
    }

}
