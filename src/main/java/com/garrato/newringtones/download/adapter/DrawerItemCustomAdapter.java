/*
 * Supplies the navigation drawer's rows from a list of DataModel entries, each shown with a name
 * and an icon. AddMydata replaces the whole list and asks the list to redraw. getView reuses
 * recycled rows through a ViewHolder kept as the row's tag, so child views are looked up once per
 * inflated row. Only the third row also shows a divider and an extra text.
 */
package com.garrato.newringtones.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.model.DataModel;

import java.util.ArrayList;

public class DrawerItemCustomAdapter extends BaseAdapter {

    Context context;
    ArrayList<DataModel> items = new ArrayList<DataModel>();
    LayoutInflater inflater;
    int trashCount = 0;
    int unusedCount = 0;

    public DrawerItemCustomAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * The caller's entries are copied into the adapter's own list, so later edits to the passed
     * list are not shown until this is called again.
     */
    public void AddMydata(ArrayList<DataModel> data) {
        try {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();//Notify UI that the data has changed
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DataModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are cached in a holder stored as the tag. Otherwise the holder is read back
        // from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.nav_item_layout, null);

            holder.title = v.findViewById(R.id.tv_NavTitle);
            holder.icon = v.findViewById(R.id.iv_NavIcon);
            holder.divider = v.findViewById(R.id.view);
            holder.moreText = v.findViewById(R.id.tvMore);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row keeps its old state. For example, a
        // row first bound at position 2 and reused at position 5 would otherwise still show the
        // divider.
        if (position == 2) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
        }

        holder.title.setText(items.get(position).name);
        holder.icon.setImageResource(items.get(position).icon);
        return v;
    }

    //----------ViewHolder-----------
    class ViewHolder {
        TextView title;
        TextView moreText;
        ImageView icon;
        View divider;
    }

    /**
     * Returns the adapter's live list rather than a copy, so changes made through it show up after
     * the next redraw.
     */
    public ArrayList<DataModel> returndata() {
        return items;
    }

    /**
     * Stores the count and asks the list to redraw.
     */
    public void setTrashCount(int trashCount){
        this.trashCount = trashCount;
        notifyDataSetChanged();
    }

}
