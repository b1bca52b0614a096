/*
 * Subclasses XieyiActivity and adds only a launcher, which starts this class with type 4 and its
 * title for XieyiActivity's onCreate to read.
 */
package vellanor.hzy.app.main

import android.content.Context
import android.content.Intent

import vellanor.hzy.app.common.XieyiActivity

/**
 * The user guide: the agreement screen showing text type 4.
 */
class YonghuzhinanActivity : XieyiActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(
                Intent(mContext, YonghuzhinanActivity::class.java)
                    .putExtra("type", 4)
                    .putExtra("title", "用户指南"))
        }
    }
}
