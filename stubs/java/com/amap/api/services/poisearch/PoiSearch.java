// Stand-in for the AMap search SDK class com.amap.api.services.poisearch.PoiSearch. The SDK is not served
// by any Maven registry, so this was written from this app's callers only.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keyword POI search. Instead of the AMap server it searches the small table
 * {@code /amap_poi.tsv} on the classpath (columns: title, snippet, city, district, latitude,
 * longitude, after a header line). The search runs on a background thread and the answer is
 * posted to the main thread.
 */
public class PoiSearch {

    /** Result code when the POI table cannot be read. */
    static final int CODE_DATA_UNREADABLE = 1900;

    static final String DATA_RESOURCE = "/amap_poi.tsv";

    /** Search parameters. Equality is identity. */
    public static class Query {

        final String keyword;
        final String type;
        boolean cityLimit;
        int pageSize = 20;
        int pageNum;

        /**
         * @param keyword text to look for in title, address, district or city
         * @param type    POI category (ignored by the stand-in)
         */
        public Query(String keyword, String type) {
            this.keyword = keyword;
            this.type = type;
        }

        /** Stored but ignored: the stand-in has no "current city". */
        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        /** Maximum items per page (default 20). */
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** 0-based page number. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** Receives search answers on the main thread. */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        if (query == null) {
            throw new AMapException("query is null");
        }
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Searches on a background thread and posts onPoiSearched(new PoiResult(query, page),
     * CODE_AMAP_SUCCESS) to the main thread, or onPoiSearched(null, CODE_DATA_UNREADABLE) if the
     * table cannot be read.
     */
    public void searchPOIAsyn() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code;
                try {
                    result = new PoiResult(query, search(query));
                    code = AMapException.CODE_AMAP_SUCCESS;
                } catch (IOException e) {
                    code = CODE_DATA_UNREADABLE;
                }
                final PoiResult answer = result;
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnPoiSearchListener l = listener;
                        if (l != null) {
                            l.onPoiSearched(answer, rCode);
                        }
                    }
                });
            }
        }, "PoiSearch");
        worker.setDaemon(true);
        worker.start();
    }

    /** Matching items of the requested page. */
    static ArrayList<PoiItem> search(Query query) throws IOException {
        String keyword = query.keyword == null ? "" : query.keyword.trim().toLowerCase(Locale.ROOT);
        List<PoiItem> matches = new ArrayList<>();
        // Matches are found by plain substring tests and keep the table order, while the SDK gets
        // its ranked results from the AMap web service.
        for (PoiItem item : readAll()) {
            if (contains(item.getTitle(), keyword) || contains(item.getSnippet(), keyword)
                    || contains(item.getAdName(), keyword) || contains(item.getCityName(), keyword)) {
                matches.add(item);
            }
        }
        int pageSize = query.pageSize > 0 ? query.pageSize : 20;
        int pageNum = Math.max(0, query.pageNum);
        ArrayList<PoiItem> page = new ArrayList<>();
        long from = (long) pageNum * pageSize;
        for (long i = from; i < matches.size() && i < from + pageSize; i++) {
            page.add(matches.get((int) i));
        }
        return page;
    }

    private static boolean contains(String field, String keyword) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** Reads every row of the table; malformed rows are skipped. */
    private static List<PoiItem> readAll() throws IOException {
        InputStream in = PoiSearch.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IOException(DATA_RESOURCE + " not found on the classpath");
        }
        List<PoiItem> items = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f.length < 6) {
                    continue;
                }
                try {
                    LatLonPoint point = new LatLonPoint(Double.parseDouble(f[4].trim()),
                            Double.parseDouble(f[5].trim()));
                    items.add(new PoiItem(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), point));
                } catch (NumberFormatException e) {
                    // skip the row
                }
            }
        } finally {
            reader.close();
        }
        return items;
    }
}
