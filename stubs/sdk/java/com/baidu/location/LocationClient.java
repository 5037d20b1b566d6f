/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient, which can't be had
 * here. start() makes one location request through Android itself: the newest last known position
 * of LocationManager's providers, else one fresh update (network, or satellite when the options
 * allow it), and, when the options ask for the address, the street from android.location.Geocoder
 * (looked up off the main thread). The result goes to the registered listeners on the main thread;
 * with no permission, no provider or no fix within 15 s it is a TypeCriteriaException result.
 * stop() drops a request still under way.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final long TIMEOUT_MS = 15000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private LocationClientOption option = new LocationClientOption();
    private LocationListener update;
    private int request;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver(request, new BDLocation(BDLocation.TypeCriteriaException));
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        stop();
        final int current = request;
        try {
            Location last = null;
            for (String provider : locationManager.getProviders(false)) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                resolve(current, last);
                return;
            }
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                deliver(current, new BDLocation(BDLocation.TypeCriteriaException));
                return;
            }
            update = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    main.removeCallbacks(timeout);
                    update = null;
                    resolve(current, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager.requestSingleUpdate(provider, update, Looper.getMainLooper());
            main.postDelayed(timeout, TIMEOUT_MS);
        } catch (SecurityException e) {
            deliver(current, new BDLocation(BDLocation.TypeCriteriaException));
        }
    }

    public void stop() {
        request++;
        main.removeCallbacks(timeout);
        if (update != null) {
            locationManager.removeUpdates(update);
            update = null;
        }
    }

    private void resolve(final int current, final Location fix) {
        final BDLocation result = new BDLocation(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            deliver(current, result);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        result.setAddress(found.get(0).getThoroughfare(), found.get(0).getSubThoroughfare());
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // no address: the position alone is delivered
                }
                deliver(current, result);
            }
        }).start();
    }

    /** Hands the result over on the main thread, unless stop() or a new start() came first. */
    private void deliver(final int current, final BDLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current != request) {
                    return;
                }
                main.removeCallbacks(timeout);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
