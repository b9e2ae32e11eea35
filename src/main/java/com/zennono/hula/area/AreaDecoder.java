package com.zennono.hula.area;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.zennono.hula.core.App;

import java.util.List;
import java.util.Locale;

/**
 * Finds the country code of a point with Android's Geocoder, off the main thread. The listener
 * gets it on the main thread, null when none is found.
 */
public class AreaDecoder implements Runnable {

    public interface OnDecodeListener {
        void onDecode(String area);
    }

    private final double mLatitude;
    private final double mLongitude;
    private OnDecodeListener mListener;

    public AreaDecoder(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public AreaDecoder setListener(OnDecodeListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        App.execute(this);
    }

    @Override
    public void run() {
        String area = null;
        try {
            List<Address> list = new Geocoder(App.getContext(), Locale.US).getFromLocation(mLatitude, mLongitude, 1);
            if (list != null && !list.isEmpty()) {
                area = list.get(0).getCountryCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String result = area;
        new Handler(Looper.getMainLooper()).post(() -> mListener.onDecode(result));
    }
}
