// Stand-in for the AMap search SDK's PoiSearch: a keyword search over the place table
// (PlaceTable), delivered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * The category argument is dropped here; in the AMap SDK it narrows the search to the
         * given POI types.
         */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** 0 and 1 both mean the first page. */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * A place matches when its name or address contains the keyword, or the keyword contains its
     * name or address (so a formatted address finds its place), and its city matches a non-empty
     * query city. An empty keyword finds nothing.
     */
    public void searchPOIAsyn() {
        String keyword = query.getQueryString() == null ? "" : query.getQueryString().trim();
        String city = query.getCity() == null ? "" : query.getCity().trim();
        final List<PlaceTable.Place> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (PlaceTable.Place p : PlaceTable.places()) {
                boolean keywordOk = p.name.contains(keyword) || p.address.contains(keyword)
                        || keyword.contains(p.name) || keyword.contains(p.address);
                // Here only a city name counts, matched by prefix in either direction; the AMap
                // SDK also accepts a citycode or adcode as the query city.
                boolean cityOk = city.isEmpty() || p.city.startsWith(city) || city.startsWith(p.city);
                if (keywordOk && cityOk) {
                    found.add(p);
                }
            }
        }
        int from = (Math.max(query.getPageNum(), 1) - 1) * query.getPageSize();
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + query.getPageSize(); i++) {
            page.add(found.get(i).toPoiItem());
        }
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(new PoiResult(page), 1000);
                }
            }
        });
    }
}
