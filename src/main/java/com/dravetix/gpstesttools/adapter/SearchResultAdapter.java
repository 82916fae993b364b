/*
 * Backs an AdapterView with AMap PoiItem results, inflating or reusing a row view and filling in
 * the title and snippet. It keeps one selected index that colours a single row, and setData resets
 * it to -1 so no row is highlighted after new results arrive.
 */
package com.dravetix.gpstesttools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dravetix.gpstesttools.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the map's search results: the place's title and address; the chosen row stands out.
 */
public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts as an empty list so getCount is 0 before the first setData.
     */
    private List<PoiItem> data = new ArrayList<>();
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedPosition = -1;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * New results clear the choice of the previous ones.
     */
    public void setData(List<PoiItem> data) {
        // Only the reference is stored; neither setter calls notifyDataSetChanged, so the caller
        // must do that to redraw the rows.
        this.data = data;
        selectedPosition = -1;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set below, so nothing from its
        // previous position survives.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        PoiItem item = data.get(position);
        ((TextView) view.findViewById(R.id.tvPoiTitle)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tvPoiAddress)).setText(item.getSnippet());
        // The background is set in both branches, which clears a highlight left on a recycled row.
        view.setBackgroundResource(position == selectedPosition ? R.color.row_selected : R.color.white);
        return view;
    }
}
