// Stand-in for the AMap search SDK class com.amap.api.services.poisearch.PoiResult. The SDK is not served
// by any Maven registry, so this was written from this app's callers only.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/** One page of POI search results, with the query that produced it. */
public class PoiResult {

    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;

    public PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.query = query;
        this.pois = pois != null ? pois : new ArrayList<PoiItem>();
    }

    /** The very query object passed to the PoiSearch. */
    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
