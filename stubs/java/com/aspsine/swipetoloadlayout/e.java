/*
 * Stand-in for SwipeToLoadLayout's refresh trigger (kept under the obfuscated name "e" that the
 * app's header views implement). SwipeToLoadLayout calls onRefresh on its header when refreshing
 * starts.
 */
package com.aspsine.swipetoloadlayout;

public interface e {
    void onRefresh();
}
