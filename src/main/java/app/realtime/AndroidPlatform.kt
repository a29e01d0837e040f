/*
 * Supplies the Android side of Platform for one Activity: fixed platform labels, device and
 * battery details read from Build and BatteryManager, time formatting, main-thread dispatch and a
 * chaining crash handler. Every context-dependent call goes through the held Activity or its
 * Application, so the instance must not outlive that Activity. getPlatformFile turns a content Uri
 * into name, size, MIME type and full bytes, and logs any failure and returns null.
 */
package app.realtime

import app.config.SdkConfig
import com.evtavia.webrtckmp.MediaStreamTrack
import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.provider.OpenableColumns
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import androidx.core.content.ContextCompat
import app.voice.AudioSamplesSource
import app.voice.SamplesProvider
import app.voice.VadDetector
import app.voice.VoiceActivityDetector
import observability.MeetingLogger
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AndroidPlatform(
    activity: Activity,
) : Platform {
    private val hostActivity: Activity = activity

    override val osName: String
        get() = "android"
    override val sdkVersion: String
        get() = "${Build.VERSION.SDK_INT}"
    override val deviceType: String
        get() = "android"
    override val manufacturerModel: String
        get() = "${Build.MANUFACTURER} | ${Build.MODEL}"
    /**
     * The order differs from manufacturerModel: model first, then manufacturer, then API level,
     * e.g. "M | X | 34".
     */
    override val deviceModel: String
        get() = "${Build.MODEL} | ${Build.MANUFACTURER} | ${Build.VERSION.SDK_INT}"

    override val coreName: String
        get() = "android-core"

    /**
     * Reads the remaining battery capacity as an integer percentage and returns it as text, e.g.
     * "87".
     */
    override val batteryLevel: String
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        get() {
            val bm =
                ContextCompat.getSystemService<BatteryManager>(
                    hostActivity,
                    BatteryManager::class.java,
                )
            // requireNotNull throws IllegalArgumentException if the system returns no
            // BatteryManager; no placeholder value is returned.
            return requireNotNull(bm).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toString()
        }

    override fun createClock(): VoiceActivityDetector = VadDetector()

    override fun createTrackHandle(track: MediaStreamTrack): SamplesProvider = AudioSamplesSource()

    /**
     * Produces 24-hour time in the default time zone, so a timestamp at 14:05 local gives "14:05".
     * Building a new formatter on each call keeps SimpleDateFormat's mutable state out of reach of
     * other threads.
     */
    override fun formatTime(timeMillis: Long): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.US)
        val resultDate = Date(timeMillis)
        return sdf.format(resultDate)
    }

    override val activity: Any
        get() = hostActivity
    override val applicationObject: Any
        get() = hostActivity.application

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun getPlatformFile(uri: UriHolder): PlatformFile? {
        // Returns null at once, before any query, when applicationObject is not an Application.
        val context = (applicationObject as? Application)?.applicationContext ?: return null

        val fileUri: Uri = (uri).uri
        val contentResolver = context.contentResolver

        // Any exception from the query, the cursor reads or the stream read is logged and turned
        // into null. A FileNotFoundException is logged only as a warning.
        return try {
            // 1. Query the ContentResolver to get the file's metadata.
            contentResolver.query(fileUri, null, null, null, null)?.use { cursor ->
                // Get the column indices for the data we need.
                val nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE)

                // Move the cursor to the first row of the results.
                if (cursor.moveToFirst()) {
                    // 2. Extract the file's name and size.
                    val fileName = cursor.getString(nameColumn)
                    // The size comes from the provider's metadata, not from the bytes read, so
                    // size and content.size can differ.
                    val fileSize = cursor.getLong(sizeColumn)

                    // 3. Get the MIME type.
                    val mimeType = contentResolver.getType(fileUri)

                    // 4. Open the input stream and read the entire file into a ByteArray.
                    val bytes = readStreamBytes(contentResolver, fileUri)

                    // 5. All data is collected, create and return the PlatformFile object.
                    PlatformFile(
                        name = fileName,
                        content = bytes,
                        size = fileSize,
                        mimeType = mimeType,
                    )
                } else {
                    // A result with no rows gives null without logging, and a null cursor from
                    // query also gives null through the safe call.
                    null // Return null if the cursor is empty.
                }
            }
        } catch (e: FileNotFoundException) {
            MeetingLogger.warn("RealtimeKitAndroidPlatform | getPlatformFile | ${e.message} | uri=$uri")
            null
        } catch (e: IOException) {
            MeetingLogger.errorWithCause("RealtimeKitAndroidPlatform | getPlatformFile | uri=$uri", e)
            null
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("RealtimeKitAndroidPlatform | getPlatformFile | uri=$uri", e)
            null
        }
    }

    /**
     * Reads the whole stream into memory. A null stream becomes an IOException, which
     * getPlatformFile logs and turns into null.
     */
    private fun readStreamBytes(
        contentResolver: ContentResolver,
        uri: Uri,
    ): ByteArray = contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IOException("Could not open input stream to read file")

    /**
     * Posts to the Activity's UI thread, or runs at once if the caller is already on it.
     */
    override fun runOnMainThread(runnable: () -> Unit) {
        hostActivity.runOnUiThread(runnable)
    }

    /**
     * Replaces the current default uncaught exception handler with one that logs
     * the exception and then forwards it to the previous handler, if any.
     */
    override fun installCrashHandler() {
        // Captured before it is replaced so the new handler can forward to it. When no handler was
        // set this is null and forwarding is skipped.
        val existingHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            reportUncaughtException(
                existingHandler,
                thread,
                throwable,
            )
        }
    }

    private companion object {
        fun reportUncaughtException(
            existingHandler: Thread.UncaughtExceptionHandler?,
            thread: Thread,
            throwable: Throwable,
        ) {
            // Logging runs before forwarding because the previous handler may end the process. The
            // stack trace is printed only when SDK logging is enabled.
            MeetingLogger.errorWithCause("unhandled_exception", throwable)

            if (SdkConfig.isLoggingEnabled()) {
                throwable.printStackTrace()
            }
            existingHandler?.uncaughtException(thread, throwable)
        }
    }
}
