package app.fensatix

import android.os.Handler
import android.os.Looper
import app.instrument.ErrorLogger
import app.instrument.ErrorReporter
import com.facebook.FacebookSdk
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps track of objects that have thrown an exception so that they can be ignored.
 */
object FensaTix {

    /**
     * Set holding Objects which will be ignored.
     */
    private val ignoredObjects = Collections.newSetFromMap(
        WeakHashMap<Any, Boolean>()
    )

    /**
     * Until activate sets this, handleCrash neither records targets nor logs.
     */
    private var fensaTixActive = false

    /**
     * Whether handled exceptions are re-thrown on the main thread.
     *
     * @return always false.
     */
    @JvmStatic
    fun isFensaTixEnabled(): Boolean {
        return false
    }

    /**
     * Activate the FensaTix
     */
    @JvmStatic
    fun activate() {
        fensaTixActive = true
    }

    /**
     * Determine whether an Object has been ignored.
     *
     * @param target the Object to check whether it is ignored.
     * @return true if the provided Object is being ignored.
     */
    @JvmStatic
    fun isIgnored(target: Any): Boolean {
        return ignoredObjects.contains(target)
    }

    /**
     * Handle an exception that has occurred in the code of an object.
     * Does nothing until the FensaTix has been activated.
     *
     * @param throwable exception.
     * @param target the Object for which the exception have occurred.
     */
    @JvmStatic
    fun handleCrash(throwable: Throwable?, target: Any) {
        if (!fensaTixActive) {
            return
        }
        // The set has weak keys, so it never keeps an ignored object alive; entries vanish once
        // the target is garbage collected.
        ignoredObjects.add(target)
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ErrorLogger.log(throwable)
            ErrorReporter.Builder
                .build(throwable, ErrorReporter.ErrorType.FensaTix)
                .save()
        }
        // isFensaTixEnabled always returns false, so this posts nothing.
        rethrowOnMainThread(throwable)
    }

    /**
     * Re-throw exception on the main thread when [isFensaTixEnabled] returns true.
     *
     * @param throwable exception.
     */
    @JvmStatic
    fun rethrowOnMainThread(throwable: Throwable?) {
        if (isFensaTixEnabled()) {
            Handler(Looper.getMainLooper()).post {
                // Wrapping keeps the original throwable as the cause; throwing inside the posted
                // runnable stops the main looper.
                throw RuntimeException(throwable)
            }
        }
    }
}
