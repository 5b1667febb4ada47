// Stand-in for the Baidu map SDK's InfoWindow, which no registry serves: a view shown over the map
// at a position, lifted by yOffset pixels.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        if (view == null) {
            throw new IllegalArgumentException("view can not be null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position can not be null");
        }
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
