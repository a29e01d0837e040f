package gps

import app.fensatix.FensaTix
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object GpsTopicsManager {

    private val TAG = GpsTopicsManager::class.java.toString()

    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    private val started = AtomicBoolean(false)

    @JvmStatic
    public fun enable() {
        // When FensaTix has marked this class as ignored, enable() returns without doing
        // anything.
        if (FensaTix.isIgnored(GpsTopicsManager::class.java)) {
            return
        }
        // Any throwable here is handed to FensaTix instead of reaching the caller.
        try {
            started.set(true)
        } catch (crash: Throwable) {
            FensaTix.handleCrash(crash, GpsTopicsManager::class.java)
        }
    }
}
