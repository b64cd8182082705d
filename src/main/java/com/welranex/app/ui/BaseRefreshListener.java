/*
 * An empty abstract base for SwipeRefreshLayout refresh listeners; subclasses supply onRefresh.
 */
package com.welranex.app.ui;

import android.support.v4.widget.SwipeRefreshLayout;

public abstract class BaseRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

}
