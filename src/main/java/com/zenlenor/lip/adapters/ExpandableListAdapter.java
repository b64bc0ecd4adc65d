/*
 * Presents a two-level list in which group positions index the list of line names, and each name
 * keys the map entry that holds that line's products. Group rows show the name. Child rows show a
 * product's code and description and keep the product as the row's tag, so the one shared click
 * listener can tell which product was tapped.
 */
package com.zenlenor.lip.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenlenor.lip.entities.Product;
import com.zenlenor.sadar.R;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are line descriptions and their children the line's products. A product row carries its
 * Product as the view tag and the given click listener.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<String> mGroups;
    /**
     * Keyed by the group strings; every group needs an entry, or the map lookup in
     * getChildrenCount and getChild returns null and the call fails.
     */
    private HashMap<String, List<Product>> mChildren;
    private View.OnClickListener mOnClickListener;

    public ExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<Product>> children, View.OnClickListener onClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.mGroups = groups;
        this.mChildren = children;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(mGroups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(mGroups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since the first child of both group 0 and group 1 gets
        // id 0; hasStableIds returns false, so the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.item_list, parent, false);
        }
        ((TextView) v.findViewById(R.id.tvTitle)).setText(mGroups.get(groupPosition));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        // The line column is hidden and the listener attached only when a row is first inflated;
        // recycled rows keep both, so only the texts and the tag change below.
        if (v == null) {
            v = inflater.inflate(R.layout.item_search_result, parent, false);
            v.findViewById(R.id.tvLine).setVisibility(View.GONE);
            v.setOnClickListener(mOnClickListener);
        }
        Product product = (Product) getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(R.id.tvCode)).setText(product.code);
        ((TextView) v.findViewById(R.id.tvDetail)).setText(product.description);
        // Set on every call, recycled row or not, so a tapped row hands the listener the product
        // it currently shows.
        v.setTag(product);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
