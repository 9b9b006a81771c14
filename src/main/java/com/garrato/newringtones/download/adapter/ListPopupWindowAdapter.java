/*
 * Feeds title-and-icon entries to an AdapterView, one row per entry in list order, and inflates
 * layout_popup_item only when no recycled row is handed in.
 */
package com.garrato.newringtones.download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.model.ListPopupItemModel;

import java.util.List;

/**
 * Rows of a ringtone's menu, each an icon and a title.
 */
public class ListPopupWindowAdapter extends BaseAdapter {

    /**
     * The caller's list is held as given, so later changes to it show on the next getCount and
     * getView.
     */
    private List<ListPopupItemModel> items;

    public ListPopupWindowAdapter(List<ListPopupItemModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListPopupItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves attaching to the parent. Both views are set on
        // every call, because a recycled row still shows its previous entry.
        View v = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_popup_item, parent, false);
        ((TextView) v.findViewById(R.id.tvPopupTitle)).setText(getItem(position).title);
        ((ImageView) v.findViewById(R.id.ivPopupIcon)).setImageResource(getItem(position).imageRes);
        return v;
    }
}
