// Stand-in for the Baidu map SDK's BitmapDescriptor, which no registry serves. Nothing is drawn,
// so it only names the drawable resource of a marker icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private final int resourceId;
    private boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
        recycled = true;
    }
}
