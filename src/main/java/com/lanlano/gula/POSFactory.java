/*
 * Always returns a new DummyPOSManager and does not use the context.
 */
package com.lanlano.gula;

import android.content.Context;

public class POSFactory {
    public static POSManager getManager(Context context) {
        return new DummyPOSManager();
    }
}
