/*
 * Fills TextListFragment with notices. Each page comes from notifyList, and a row shows title,
 * content and createTime through toSumTime3, with a null title or content shown as empty text. A
 * click passes the notice's id and the bean itself to NotifyDetailActivity.
 */
package vellanor.hzy.app.main

import vellanor.hzy.app.common.TextListFragment

import hzy.app.networklibrary.basbean.NotifyListInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.toSumTime3

/**
 * Paged list of notices; a row opens the notice's detail screen.
 */
class NotifyListFragment : TextListFragment<NotifyListInfoBean>() {

    companion object {
        fun newInstance(): NotifyListFragment = NotifyListFragment()
    }

    override fun requestPage(pageNum: Int, pageSize: Int) = BaseRequestUtil.getHttpApi().notifyList(pageNum, pageSize)

    override fun getItemTexts(bean: NotifyListInfoBean) = arrayOf(bean.title ?: "", bean.content ?: "", bean.createTime.toSumTime3())

    override fun onItemClick(bean: NotifyListInfoBean) {
        NotifyDetailActivity.newInstance(mContext, bean.id, bean)
    }
}
