// Stand-in for the Baidu map SDK's Marker, which no registry serves: a point overlay with an icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng position;
    String title;
    BitmapDescriptor icon;
    float anchorX;
    float anchorY;
    boolean draggable;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }
}
