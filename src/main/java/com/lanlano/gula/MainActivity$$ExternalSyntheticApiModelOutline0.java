/*
 * Static helpers that build a JobWorkItem from an intent and a NotificationChannel from id, name
 * and importance, stop a GeolocatorLocationService's foreground state with the given flags, and
 * provide one method with no effect.
 */
package com.lanlano.gula;

import android.app.NotificationChannel;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.baseflow.geolocator.GeolocatorLocationService;

public final /* synthetic */ class MainActivity$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ JobWorkItem m(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m(GeolocatorLocationService geolocatorLocationService, int i) {
        geolocatorLocationService.stopForeground(i);
    }
}
