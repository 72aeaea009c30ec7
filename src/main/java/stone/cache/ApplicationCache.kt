package stone.cache

import android.content.Context

/** Cache of the application a provider runs in. */
class ApplicationCache(val context: Context)
