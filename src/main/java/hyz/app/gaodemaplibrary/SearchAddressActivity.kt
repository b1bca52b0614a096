/*
 * Searches for a place by keyword within one city and hands back the chosen place. newInstance
 * starts the screen with the city and an eventType. onCreate reads both before the base class
 * builds the view. The search button starts an asynchronous POI query. Its answer arrives in
 * onPoiSearched, which refills mList. mList is the same list the adapter draws from, so clearing
 * it, refilling it and notifying the adapter is how the rows change. A tap turns the row's PoiItem
 * into a SearchAddressEvent, posts it and closes the screen.
 */
package hyz.app.gaodemaplibrary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import vellanor.hzy.app.R

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.showToast

/**
 * Keyword search for a place in a city. A picked row is posted as a SearchAddressEvent tagged
 * with the caller's eventType, and the screen closes.
 */
class SearchAddressActivity : BaseActivity(), PoiSearch.OnPoiSearchListener {
    private var city = ""
    private var eventType = ""
    private val mList = ArrayList<PoiItem>()
    private var mAdapter: BaseRecyclerAdapter<PoiItem>? = null

    companion object {
        fun newInstance(mContext: Context, city: String, eventType: String) {
            mContext.startActivity(
                Intent(mContext, SearchAddressActivity::class.java)
                    .putExtra("city", city)
                    .putExtra("eventType", eventType))
        }
    }

    override fun getEmptyLayout(): View? = findViewById(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.main_activity_search_address

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are read before super.onCreate because BaseActivity.onCreate calls initView. The
        // search click reads city later, so the field must be set by then. A missing extra becomes
        // "".
        city = intent.getStringExtra("city") ?: ""
        eventType = intent.getStringExtra("eventType") ?: ""
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        findViewById<View>(R.id.search_text).setOnClickListener {
            val keyword = findViewById<EditText>(R.id.search_edit).text.toString().trim()
            if (keyword.isEmpty()) {
                showToast(mContext, "请输入地址关键字")
                return@setOnClickListener
            }
            // The category is empty, so only the keyword and city narrow the search. Only the
            // first page of up to 20 results is ever asked for.
            val query = PoiSearch.Query(keyword, "", city).apply {
                pageSize = 20
                pageNum = 0
            }
            // Each tap builds a fresh search. If two searches are in flight, the answer that
            // arrives last decides the rows.
            val poiSearch = PoiSearch(this, query)
            poiSearch.setOnPoiSearchListener(this)
            poiSearch.searchPOIAsyn()
        }
        mAdapter = initMainRecyclerAdapter(findViewById(R.id.recycler_view))
    }

    /**
     * This screen never asks for a single item by id, so this callback has nothing to do.
     */
    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
    }

    override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
        // 1000 is the search's success code; any answer replaces the rows shown.
        mList.clear()
        if (rCode == 1000 && poiResult != null) {
            // A successful answer with no POI list shows as an empty list. A failed code leaves
            // the list empty as well.
            mList.addAll(poiResult.pois ?: emptyList<PoiItem>())
        }
        mAdapter?.notifyDataSetChanged()
    }

    private fun initMainRecyclerAdapter(recyclerView: RecyclerView): BaseRecyclerAdapter<PoiItem> {
        // The adapter keeps this very list, not a copy, which is why onPoiSearched only has to
        // change mList and notify.
        val adapter = object : BaseRecyclerAdapter<PoiItem>(R.layout.item_text_two, mList) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val itemView = holder.itemView
                    val item = mList[position]
                    itemView.findViewById<TextView>(R.id.title_text).text = item.title ?: ""
                    itemView.findViewById<TextView>(R.id.content_text).text = item.snippet ?: ""
                    // The row layout's third text view has no data here, so it is hidden.
                    itemView.findViewById<View>(R.id.time_text).visibility = View.GONE
                }
            }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                // Dropping a fast repeat tap keeps one pick from posting two events and finishing
                // twice.
                if (AppUtil.isFastClick()) {
                    return
                }
                val item = mList[position]
                val event = SearchAddressEvent()
                // The caller's eventType goes back with the event, so a listener can tell which
                // request this answer belongs to.
                event.eventType = eventType
                event.addressProvince = item.provinceName
                event.addressCity = item.cityName
                event.addressArea = item.adName
                event.addressName = item.title
                event.address = item.snippet
                event.latitude = item.latLonPoint.latitude
                event.longitude = item.latLonPoint.longitude
                EventBusUtil.post(event)
                finish()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        return adapter
    }
}
