/*
 * Binds one Product to a search-result row with code, description and line text views, used by
 * SearchFragment's list through the Item contract. setData accepts only a Product. getView reuses
 * a recycled row when its tag is a ViewHolder; otherwise it inflates item_search_result and caches
 * the three views in a new holder.
 */
package com.zenlenor.lip.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlenor.lip.adapters.Item;
import com.zenlenor.lip.entities.Product;
import com.zenlenor.sadar.R;

public class ItemSearchProduct implements Item {

    private LayoutInflater inflater = null;
    private Product mProduct;

    @Override
    public Object getData() {
        return mProduct;
    }

    @Override
    public void setData(Object data) {
        // Non-Product values are ignored; getView dereferences mProduct, so a Product must be set
        // before the row is drawn.
        if( data instanceof Product){
            mProduct = (Product)data;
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
                // Created on first inflation from that call's context and kept for later rows.
                inflater = LayoutInflater.from(context);
            }
            v = inflater.inflate(R.layout.item_search_result, null);

            // init view holder
            viewHolder = new ViewHolder();
            viewHolder.tvCode = (TextView) v.findViewById(R.id.tvCode);
            viewHolder.tvDetail = (TextView) v.findViewById(R.id.tvDetail);
            viewHolder.tvLine = (TextView) v.findViewById(R.id.tvLine);
            v.setTag(viewHolder);
        }

        // Each field sets its visibility both ways because a recycled row may still be hidden from
        // an earlier product. A null or empty value hides its view, so a product with an empty
        // description shows only its code and line.
        if( mProduct.code != null && !mProduct.code.isEmpty() ) {
            viewHolder.tvCode.setVisibility(View.VISIBLE);
            viewHolder.tvCode.setText(mProduct.code);
        } else{
            viewHolder.tvCode.setVisibility(View.GONE);
        }

        if( mProduct.description != null && !mProduct.description.isEmpty() ) {
            viewHolder.tvDetail.setVisibility(View.VISIBLE);
            viewHolder.tvDetail.setText(mProduct.description);
        } else{
            viewHolder.tvDetail.setVisibility(View.GONE);
        }

        if( mProduct.line != null && !mProduct.line.isEmpty() ) {
            viewHolder.tvLine.setVisibility(View.VISIBLE);
            viewHolder.tvLine.setText(mProduct.line);
        } else{
            viewHolder.tvLine.setVisibility(View.GONE);
        }
        return v;
    }

    static class ViewHolder {
        private TextView tvCode;
        private TextView tvDetail;
        private TextView tvLine;
    }
}
