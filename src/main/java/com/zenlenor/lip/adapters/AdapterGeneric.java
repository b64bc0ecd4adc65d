/*
 * Backs a ListView with a list of Item rows kept by reference. The count and lookups read that
 * list directly, and each row's view comes from the Item at that position, given the recycled view
 * and the stored context.
 */
package com.zenlenor.lip.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list of Items; each row's view comes from its Item.
 */
public class AdapterGeneric extends BaseAdapter {

    private Context mContext;
    private List<Item> mItems;

    public AdapterGeneric(Context context, List<Item> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the Item that fills
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).getView(convertView, mContext);
    }
}
