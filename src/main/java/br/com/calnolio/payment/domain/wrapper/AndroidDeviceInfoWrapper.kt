package br.com.calnolio.payment.domain.wrapper

import android.content.Context
import android.os.Build

/** The Android device the SDK runs on. */
class AndroidDeviceInfoWrapper(context: Context) {
    /**
     * Build.MODEL is read on every access, not cached.
     */
    val model: String? get() = Build.MODEL
}
