// Stand-in for the geolocator Flutter plugin's location service: a plain Android Service.
package com.baseflow.geolocator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GeolocatorLocationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // The plugin's real service returns a binder here, not null.
        return null;
    }
}
