/*
 * Callback that takes no arguments and returns nothing, run through invoke().
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb.callback;

public interface Callback2 {
    public void invoke();
}
