/*
 * Shows a single server text chosen by an integer type, under a caller-given header title.
 * newInstance puts type and title in the intent, and onCreate reads them back. initView sets the
 * header and starts the request, and retry repeats it. On success the text goes into content_text,
 * or an empty string when data or content is null.
 */
package vellanor.hzy.app.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import vellanor.hzy.app.R
import vellanor.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.basbean.XieyiBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.view.LayoutHeader

/**
 * Shows one agreement or rules text, fetched from the server by its type.
 */
open class XieyiActivity : AppBaseActivity() {
    /**
     * Stays 0 when the intent carries no type.
     */
    private var type = 0
    private var title = ""

    companion object {
        fun newInstance(mContext: Context, type: Int, title: String) {
            mContext.startActivity(
                Intent(mContext, XieyiActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("title", title))
        }
    }

    override fun getEmptyLayout(): View = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.common_activity_text

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both values are read before super.onCreate, so they are set before any of the base
        // class's creation steps run.
        type = intent.getIntExtra("type", type)
        title = intent.getStringExtra("title") ?: ""
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().getXieyi(type), mContext, this,
            object : HttpObserver<XieyiBean>(mContext) {
                override fun next(t: BaseResponse<XieyiBean>) {
                    // null goes in place of a refresh layout, as on the other single-request
                    // screens here.
                    BaseRequestUtil.nextInfoCommon(mContext, this@XieyiActivity, null)
                    findViewById<TextView>(R.id.content_text).text = t.data?.content ?: ""
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@XieyiActivity, errorInfo, null)
                }
            })
    }
}
