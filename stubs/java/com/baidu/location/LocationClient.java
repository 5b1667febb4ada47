// Stand-in for the Baidu location SDK's LocationClient, which no registry serves. There is no
// positioning engine: the client reports the position that a test or a setting gives it.
//  - A test calls setStandInLocationForTest(BDLocation).
//  - Otherwise the system property "baidu.location.standin" is read, in the form
//    "latitude,longitude[,province,city,district,street,streetNumber]", e.g.
//    -Dbaidu.location.standin=28.68,115.86,江西省,南昌市,东湖区
// The position is reported as given, whatever coordinate type the option names. With neither
// set, each fix reports TypeServerError with no address, as the SDK does when it gets no fix.
// Fixes arrive on the main thread after start(): one, or one every scan span (>= 1000 ms) until
// stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String POSITION_PROPERTY = "baidu.location.standin";

    private static volatile BDLocation standInLocation;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = currentFix();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    /** For tests only: the position every client reports from now on (null: back to the setting). */
    public static void setStandInLocationForTest(BDLocation location) {
        standInLocation = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(fixTask);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(fixTask);
    }

    private BDLocation currentFix() {
        BDLocation given = standInLocation;
        if (given == null) {
            given = fromProperty(System.getProperty(POSITION_PROPERTY));
        }
        BDLocation fix;
        if (given == null) {
            fix = new BDLocation();
            fix.setLocType(BDLocation.TypeServerError);
            fix.setLatitude(Double.MIN_VALUE);
            fix.setLongitude(Double.MIN_VALUE);
            return fix;
        }
        fix = new BDLocation(given);
        if (!option.isNeedAddress) {
            fix.clearAddress();
        }
        return fix;
    }

    private static BDLocation fromProperty(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",", -1);
        if (parts.length < 2) {
            return null;
        }
        BDLocation location = new BDLocation();
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        location.setProvince(part(parts, 2));
        location.setCity(part(parts, 3));
        location.setDistrict(part(parts, 4));
        location.setStreet(part(parts, 5));
        location.setStreetNumber(part(parts, 6));
        return location;
    }

    private static String part(String[] parts, int index) {
        if (index >= parts.length) {
            return null;
        }
        String s = parts[index].trim();
        return s.isEmpty() ? null : s;
    }
}
