package com.zennono.hula.area;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The device location through AMap's location client. Each fix is kept in AppData; a listener
 * given to setOnceListener or startLocation gets the next answer once, null when AMap has none.
 */
public class LocationService implements AMapLocationListener {

    private static LocationService sInstance;

    private final AMapLocationClient mClient;
    private final List<AMapLocationListener> mOnceListeners = new ArrayList<>();

    private LocationService() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        mClient = new AMapLocationClient(App.getContext());
        mClient.setLocationOption(option);
        mClient.setLocationListener(this);
    }

    public static synchronized LocationService getInstance() {
        if (sInstance == null) {
            sInstance = new LocationService();
        }
        return sInstance;
    }

    public void setOnceListener(AMapLocationListener listener) {
        mOnceListeners.add(listener);
    }

    /** Locates once and answers listener. */
    public void startLocation(AMapLocationListener listener) {
        setOnceListener(listener);
        start();
    }

    public void start() {
        mClient.startLocation();
    }

    public void stop() {
        mClient.stopLocation();
    }

    /** Answers the waiting listeners with the last known location, without locating. */
    public void sendLocation() {
        onLocationChanged(mClient.getLastKnownLocation());
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A failed fix (error code set) counts as none.
        if (location != null && location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            location = null;
        }
        if (location != null) {
            AppData.saveLocation(location.getLatitude(), location.getLongitude(), location.getAddress());
        }
        List<AMapLocationListener> listeners = new ArrayList<>(mOnceListeners);
        mOnceListeners.clear();
        for (AMapLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }
}
