/*
 * Feeds TextListFragment with bill records. Each page calls billList with the user's id, the type
 * from the arguments and the page numbers. Each row shows the title, the signed amount and
 * createTime through toSumTime3. An amount of exactly 0 gets no plus sign.
 */
package vellanor.hzy.app.mine

import android.os.Bundle

import vellanor.hzy.app.common.TextListFragment

import hzy.app.networklibrary.basbean.BillInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.toSumTime3

/**
 * Paged list of the user's balance (type 0) or experience (type 1) records.
 */
class QianbaoMingxiFragment : TextListFragment<BillInfoBean>() {

    companion object {
        fun newInstance(type: Int): QianbaoMingxiFragment {
            val fragment = QianbaoMingxiFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * type is read from the arguments on every page request and falls back to 0 when absent.
     */
    override fun requestPage(pageNum: Int, pageSize: Int) =
        BaseRequestUtil.getHttpApi().billList(getUserId(mContext), arguments?.getInt("type") ?: 0, pageNum, pageSize)

    // Income carries a "+", spending already has its "-".
    override fun getItemTexts(bean: BillInfoBean) =
        arrayOf(bean.title ?: "", (if (bean.amount > 0) "+" else "") + AppUtil.formatPrice(bean.amount), bean.createTime.toSumTime3())
}
