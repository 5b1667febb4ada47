/*
 * Stand-in for SwipeToLoadLayout's refresh listener (com.github.Aspsine:SwipeToLoadLayout is not
 * served by any registry). Written from the app's callers.
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
