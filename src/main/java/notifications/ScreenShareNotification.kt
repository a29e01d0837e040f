/*
 * Builds the notification that a screen-share foreground service passes to startForeground. On
 * Android 8 and later it registers the channel first. One shared instance is reached through the
 * companion.
 */
package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.os.Build
import androidx.core.app.NotificationCompat
import com.galridex.reader.R

/** Builds the ongoing notification that a screen-capture foreground service must show. */
class ScreenShareNotification private constructor() {
    /** The notification id and the notification, as startForeground takes them. */
    fun createForegroundNotification(service: Service): Pair<Int, Notification> {
        // Notification channels exist only from API 26; registering the same id again on a later
        // call keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound.
            val channel = NotificationChannel(
                CHANNEL_ID,
                service.getString(R.string.screen_share_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
            service.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        // setOngoing keeps the user from swiping the notification away while the service runs.
        val notification = NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_share)
            .setContentTitle(service.getString(R.string.screen_share_notification_title))
            .setOngoing(true)
            .build()
        return NOTIFICATION_ID to notification
    }

    companion object {
        private const val CHANNEL_ID = "screen_share"
        /**
         * A fixed id, so every call refers to the same notification.
         */
        private const val NOTIFICATION_ID = 4201

        val instance: ScreenShareNotification by lazy { ScreenShareNotification() }
    }
}
