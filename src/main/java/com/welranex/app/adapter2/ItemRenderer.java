/*
 * Defines the three steps an adapter uses to build a row: create its view, make a holder for it,
 * and bind an item.
 */
package com.welranex.app.adapter2;

import android.view.View;
import android.view.ViewGroup;

public interface ItemRenderer<Bean, Holder> {
    public View createView(ViewGroup parent, int viewType);

    public Holder createHolder(ViewGroup parent, View convertView, int position);

    public void bindView(ViewGroup parent, View convertView, Bean item, Holder holder, int position);

}
