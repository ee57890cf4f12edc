/*
 * Gives the device's most recent last-known longitude and latitude as text, or "0" when none is
 * known. Each getter asks every enabled provider afresh, so the two values can come from different
 * fixes.
 */
package com.ak.android.base.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ak.android.base.app.AppContext;

/**
 * 最近一次已知位置（经纬度文本），未知或无权限时为 "0"。
 */
public final class LocationMgr {
    private static final LocationMgr INSTANCE = new LocationMgr();

    public static LocationMgr getInstance() {
        return INSTANCE;
    }

    public String getLongitude() {
        Location location = getLastLocation();
        return location == null ? "0" : String.valueOf(location.getLongitude());
    }

    public String getLatitude() {
        Location location = getLastLocation();
        return location == null ? "0" : String.valueOf(location.getLatitude());
    }

    /** 各个可用定位源中最新的已知位置。 */
    private Location getLastLocation() {
        LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        try {
            // Keeps the fix with the greatest time. For example, a network fix at t=200 wins over
            // a GPS fix at t=100.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, the lookup throws, and null makes both getters return
            // "0".
            return null;
        }
        return latest;
    }
}
