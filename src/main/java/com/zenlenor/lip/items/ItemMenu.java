/*
 * Renders a String title as a list row for the shared Item adapter contract. setData stores the
 * title, and getView rebinds a recycled row or inflates item_list, then writes the title through a
 * cached ViewHolder.
 */
package com.zenlenor.lip.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlenor.lip.adapters.Item;
import com.zenlenor.sadar.R;

public class ItemMenu implements Item {

    private LayoutInflater inflater = null;
    private String title;

    @Override
    public Object getData() {
        return title;
    }

    @Override
    public void setData(Object data) {
        // Values of any other type are ignored, which leaves the previous title in place.
        if( data instanceof String){
            title = (String)data;
        }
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
                // Created from the first context seen and reused for later rows.
                inflater = LayoutInflater.from(context);
            }
            v = inflater.inflate(R.layout.item_list, null);

            // init view holder
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            v.setTag(viewHolder);
        }
        viewHolder.tvTitle.setText(title);
        return v;
    }

    static class ViewHolder {
        private TextView tvTitle;
    }
}
