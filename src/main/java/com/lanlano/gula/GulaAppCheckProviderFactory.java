/*
 * Plugs the custom provider into Firebase App Check: each create call builds a new
 * GulaAppCheckProvider for the given app, and apart from that the constructor and create only log.
 */
package com.lanlano.gula;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckProviderFactory;

public class GulaAppCheckProviderFactory implements AppCheckProviderFactory {

    public GulaAppCheckProviderFactory() {
      Log.d("GulaAppCheckProviderFactory", "Inside Custom App Check Provider Factory");
    }

    @Override
    public AppCheckProvider create(FirebaseApp firebaseApp) {
      Log.d("GulaAppCheckProviderFactory", "Adding App to Custom App Check Provider");
      return new GulaAppCheckProvider(firebaseApp);
    }
}
