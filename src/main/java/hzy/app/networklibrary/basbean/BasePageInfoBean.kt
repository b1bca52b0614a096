/*
 * A page of results. When Gson reads it, "isLastPage" maps to isIsLastPage.
 */
package hzy.app.networklibrary.basbean

import com.google.gson.annotations.SerializedName

/** One page of a paged list. */
class BasePageInfoBean<T> {
    /**
     * Fields missing from the JSON keep these defaults.
     */
    var pageNum: Int = 1
    @SerializedName("isLastPage")
    var isIsLastPage: Boolean = true
    var list: ArrayList<T> = ArrayList()
}
