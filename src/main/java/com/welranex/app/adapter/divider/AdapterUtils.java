/*
 * Finds the BaseAdapter behind a list adapter. It looks through the header and footer wrapper that
 * a ListView adds, and returns null when the adapter underneath is not a BaseAdapter.
 */
package com.welranex.app.adapter.divider;

import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

public class AdapterUtils {
    public static BaseAdapter unwrap(Adapter adapter) {
        Adapter innerAdapter;
        if (adapter instanceof HeaderViewListAdapter) {
            innerAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            innerAdapter = adapter;
        }
        return (innerAdapter instanceof BaseAdapter) ? (BaseAdapter) innerAdapter : null;
    }
}
