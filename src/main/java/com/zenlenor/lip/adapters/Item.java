package com.zenlenor.lip.adapters;

import android.content.Context;
import android.view.View;

/**
 * A row of an AdapterGeneric list: it holds its data and builds its own view, reusing the given
 * one when it can.
 */
public interface Item {

    Object getData();

    void setData(Object data);

    View getView(View v, Context context);
}
