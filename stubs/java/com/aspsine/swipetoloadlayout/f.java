/*
 * Stand-in for SwipeToLoadLayout's swipe trigger (kept under the obfuscated name "f" that the
 * app's header views implement). SwipeToLoadLayout reports each phase of a pull to its header and
 * footer: onPrepare when a pull starts, onMove with the pulled distance in px, onRelease when the
 * pull passes the trigger distance and is let go, onComplete when refreshing or loading ends and
 * onReset once the view is back at rest.
 */
package com.aspsine.swipetoloadlayout;

public interface f {
    void onPrepare();

    void onMove(int offset, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
