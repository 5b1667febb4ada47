/*
 * Stand-in for SwipeToLoadLayout's load-more listener (com.github.Aspsine:SwipeToLoadLayout is not
 * served by any registry). Written from the app's callers.
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
