/*
 * Keeps one notification per download id through a process-wide singleton. Each update method
 * fetches or creates the cached builder for that id, changes some of its fields and posts it again
 * under the same id, so later calls keep what earlier ones set. The builders map is the shared
 * state: removeNotification and clearAll drop builders, while dismissNotification only hides the
 * notification, so a later update reuses the old title and text.
 */
package com.galridex.reader.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.galridex.reader.R;

/**
 * One notification per download id, showing the download's title, a message and its progress.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "downloads";
    private static NotificationHelper instance;

    private final Context context;
    private final NotificationManager manager;
    private final SparseArray<NotificationCompat.Builder> builders = new SparseArray<>();

    private NotificationHelper(Context context) {
        // The application context is kept so the singleton does not hold on to the screen that
        // first asked for it.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Synchronized so that two threads updating the same id share one builder instead of creating
     * two.
     */
    private synchronized NotificationCompat.Builder builder(int downloadId) {
        NotificationCompat.Builder builder = builders.get(downloadId);
        if (builder == null) {
            // setOnlyAlertOnce lets repeated progress posts under one id update silently instead
            // of alerting each time.
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOnlyAlertOnce(true);
            builders.put(downloadId, builder);
        }
        return builder;
    }

    private void show(int downloadId) {
        manager.notify(downloadId, builder(downloadId).build());
    }

    public void updateProgress(String title, String message, int total, int downloaded, int downloadId) {
        // A total of zero or less shows an indeterminate bar, e.g. total 0 and downloaded 0 gives
        // a moving bar rather than an empty 0/0 one; ongoing keeps the user from swiping it away
        // mid-download.
        builder(downloadId).setContentTitle(title).setContentText(message).setOngoing(true)
                .setProgress(total, downloaded, total <= 0);
        show(downloadId);
    }

    public void updateTitle(String title, int downloadId) {
        builder(downloadId).setContentTitle(title).setProgress(0, 0, true);
        show(downloadId);
    }

    public void updateMessage(String message, int downloadId) {
        // Progress 0/0, not indeterminate, removes the bar, and ongoing false lets the user
        // dismiss the message.
        builder(downloadId).setContentText(message).setProgress(0, 0, false).setOngoing(false);
        show(downloadId);
    }

    /** Shows the message with a tap that opens the item's screen. */
    public void showItemNotification(Intent intent, String message, String title, int downloadId) {
        // The download id is the request code, so each download gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT replaces only that download's extras; NEW_TASK is needed to start an
        // activity from the application context.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, downloadId,
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder(downloadId).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).setAutoCancel(true);
        show(downloadId);
    }

    /** The download is ready: a tap opens it. */
    public void showPlaybackNotification(String title, int downloadId, Intent intent) {
        // Clears the bar and the ongoing state, then passes the title as both title and text.
        builder(downloadId).setProgress(0, 0, false).setOngoing(false);
        showItemNotification(intent, title, title, downloadId);
    }

    public void showErrorNotification(String title, int downloadId) {
        builder(downloadId).setContentTitle(title).setContentText(context.getString(R.string.download_failed))
                .setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
        show(downloadId);
    }

    public synchronized void dismissNotification(int downloadId) {
        // The builder stays cached, so a later update for this id brings back its earlier fields.
        manager.cancel(downloadId);
    }

    public synchronized void removeNotification(int downloadId) {
        manager.cancel(downloadId);
        builders.remove(downloadId);
    }

    /** Stops tracking notifications; the ones shown stay. */
    public synchronized void shutdown() {
        builders.clear();
    }

    public synchronized void clearAll() {
        manager.cancelAll();
        builders.clear();
    }
}
