/*
 * Service that subscribes to the GPS and network providers when created and unsubscribes when
 * destroyed. Each fix from either provider is stored through SolutionConfig.setLatLon, then
 * broadcast with latitude and longitude extras, so listeners get fixes from both sources
 * interleaved.
 */
package com.zaldeto.karst.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.velverio.map.solution.SolutionConfig;
import com.zaldeto.karst.IMap;

/**
 * 定位服务：接收系统GPS和网络定位，每次位置更新都写入 SolutionConfig 并广播 IMap.ACTION_UPDATE_LOCATION
 */
public class LocationService extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder with no methods of its own.
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            // Only providers that exist on the device are requested, since requestLocationUpdates
            // rejects an unknown provider.
            if (locationManager.getAllProviders().contains(provider)) {
                // Asks for updates about every 2000 ms with no minimum distance, so fixes keep
                // coming while standing still.
                locationManager.requestLocationUpdates(provider, 2000, 0, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before broadcasting, so receivers that read SolutionConfig see this fix.
        SolutionConfig.setLatLon(location.getLatitude(), location.getLongitude());
        Intent intent = new Intent(IMap.ACTION_UPDATE_LOCATION);
        intent.putExtra(IMap.KEY_LAT, location.getLatitude());
        intent.putExtra(IMap.KEY_LNG, location.getLongitude());
        sendBroadcast(intent);
    }

    /**
     * Provider status and enable or disable events are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // One call stops both providers, because the same listener was registered for each.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
