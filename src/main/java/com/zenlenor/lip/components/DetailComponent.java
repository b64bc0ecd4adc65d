/*
 * Row view for one Detail: it inflates its layout into itself, then writes the detail text and
 * value into two text views, leaving either one untouched when it is null.
 */
package com.zenlenor.lip.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlenor.lip.entities.Detail;
import com.zenlenor.sadar.R;

public class DetailComponent extends RelativeLayout {
    /**
     * getContext() works here because field initializers run only after super(context) has
     * returned.
     */
    private LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public DetailComponent(Context context, Detail itemDetail) {
        super(context);

        mLayoutInflater.inflate(R.layout.component_detail, this, true);
        if (itemDetail.detail != null)
            ((TextView) findViewById(R.id.tvDescription)).setText(itemDetail.detail);
        if (itemDetail.value != null)
            ((TextView) findViewById(R.id.tvValue)).setText(itemDetail.value);
    }
}
