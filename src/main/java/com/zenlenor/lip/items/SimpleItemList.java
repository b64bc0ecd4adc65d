/*
 * Renders a String title as an item_list row, title-cased on display, and carries a position fixed
 * at construction that callers can read back through getDataPosition. getView uses the same
 * view-holder reuse as the other items: a recycled row tagged with a ViewHolder is rebound,
 * otherwise a new row is inflated and tagged.
 */
package com.zenlenor.lip.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlenor.lip.adapters.Item;
import com.zenlenor.sadar.R;

import org.apache.commons.lang.WordUtils;

public class SimpleItemList implements Item {

    private String title;
    private LayoutInflater inflater = null;
    /**
     * Set only by the constructor; the row never displays it.
     */
    private int position;

    public SimpleItemList(int position) {
        this.position = position;
    }

    @Override
    public Object getData() {
        return title;
    }

    @Override
    public void setData(Object data) {
        if( data instanceof String){
            title = (String)data;
        }
    }

    public int getDataPosition() {
        return position;
    }

    @Override
    public View getView(View v, Context context) {
        ViewHolder viewHolder;

        // check if the view already exists
        if (v != null && v.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) v.getTag();
        } else {
            // new view needs to be inflated
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            v = inflater.inflate(R.layout.item_list, null);

            // init view holder
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            v.setTag(viewHolder);
        }
        // capitalizeFully lowercases each word and then capitalizes its first letter, so "NEW
        // ITEMS" shows as "New Items".
        viewHolder.tvTitle.setText( WordUtils.capitalizeFully(title) );
        return v;
    }

    static class ViewHolder {
        private TextView tvTitle;
    }
}
