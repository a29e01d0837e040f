/*
 * Runs downloads of course items through a Fetcher and turns each finished file into content that
 * plays offline. startDownload packs the course and item ids into the request tag as
 * "courseId-itemId", and puts the title, type, recording id, quality and discussion flag into
 * string extras. The listener callbacks split the tag back apart, record each status in
 * CourseStorage and broadcast it inside the app. A completed download goes to DownloadProcessTask,
 * which unpacks it, registers it with the server and, on success, posts a notification that opens
 * the player. Errors, cancellations, deletions and processing failures clear the item's files and
 * stored entry, and removeRequest stops the service once neither the Fetcher nor CourseStorage
 * reports an active download.
 */
package com.galridex.reader.reciever;

import AppResources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import fetch.Download;
import fetch.DownloadRequest;
import fetch.DownloadState;
import app.meeting.fetch.Fetcher;
import fetch.FetchError;
import fetch.FetchListener;
import fetch.NetworkType;
import fetch.Priority;

import com.galridex.reader.R;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import app.download.model.DownloadBlock;
import app.download.model.Extras;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.CourseStorage;
import com.galridex.reader.utility.NotificationHelper;
import com.galridex.reader.utility.SessionUtility;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service only: onBind returns null. Every Fetcher event reaches it through
 * downloadListener, and heavy work runs either on the HandlerThread or in DownloadProcessTask.
 */
public class DownloadService extends Service {

    private ApplicationLevel applicationLevel;
    /**
     * Shared Fetcher instance. stopServiceIfDone closes it, and startDownload replaces it with a
     * fresh instance when it finds it closed, so a download started after a shutdown still gets a
     * working manager with the listener attached.
     */
    private Fetcher downloadManager;
    /**
     * Created by the first onStartCommand and reused by later ones. onDestroy quits it and sets
     * the field to null.
     */
    private HandlerThread handlerThread;
    /**
     * Attached to the Fetcher in onCreate, and again whenever startDownload replaces a closed
     * Fetcher. Each callback relies on the tag holding "courseId-itemId" and on the ITEM_TYPE and
     * TITLE extras that startDownload sets.
     */
    FetchListener downloadListener = new FetchListener() {
        @Override
        public void onError(Download download, FetchError error, Throwable throwable) {
            // Errors, deletions and cancellations all go through finishDownload. It removes the
            // stored entry and the files and passes this status string unchanged to the broadcast.
            handleStatusChange(DownloadService.this, download, "ERROR");
        }

        @Override
        public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
            // Index 0 is the course id and index 1 the item id. For example, tag "12-345" gives
            // courseId "12" and itemId "345".
            String[] ids = download.getTag().split("-");
            String courseId = ids[0];
            String itemId = ids[1];
            String itemType = (String) download.getExtras().getData().get("ITEM_TYPE");
            // Stores DOWNLOADING together with the Fetcher id in the session store, then
            // broadcasts the current progress to the app's screens.
            CourseStorage.updateDownloadStatus(SessionUtility.getInstance(DownloadService.this), courseId, itemId, "DOWNLOADING", download.getId());
            broadcastProgressFor(DownloadService.this, courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
        }

        @Override
        public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {

        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            String title = (String) download.getExtras().getData().get("TITLE");
            String[] ids = download.getTag().split("-");
            String courseId = ids[0];
            String itemId = ids[1];
            String itemType = (String) download.getExtras().getData().get("ITEM_TYPE");

            // Progress is only broadcast and shown in the notification. Unlike the status
            // callbacks, nothing is written to CourseStorage here.
            broadcastProgressFor(DownloadService.this, courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
            // The notification text is the downloaded size, a slash, then the total size, each
            // passed through CourseStorage.formatSize. The same two byte counts are cast to int
            // for the progress bar.
            String msg = CourseStorage.formatSize(download.getDownloaded()) + "/" + CourseStorage.formatSize(download.getTotal());
            NotificationHelper.getInstance(DownloadService.this).updateProgress(title, msg, (int) download.getTotal(), (int) download.getDownloaded(), download.getId());
        }

        @Override
        public void onAdded(Download download) {
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            String[] ids = download.getTag().split("-");
            String courseId = ids[0];
            String itemId = ids[1];
            String itemType = (String) download.getExtras().getData().get("ITEM_TYPE");
            // A queued item is stored and broadcast as QUEUED with its current progress, so the UI
            // can show it waiting rather than running.
            CourseStorage.updateDownloadStatus(SessionUtility.getInstance(DownloadService.this), courseId, itemId, "QUEUED", download.getId());
            broadcastProgressFor(DownloadService.this, courseId, itemId, itemType, "QUEUED", download.getProgress(), download.getId());
        }

        @Override
        public void onDeleted(Download download) {
            handleStatusChange(DownloadService.this, download, "DELETED");
        }

        @Override
        public void onResumed(Download download) {
            String[] ids = download.getTag().split("-");
            String courseId = ids[0];
            String itemId = ids[1];
            String itemType = (String) download.getExtras().getData().get("ITEM_TYPE");
            // A resumed download is recorded exactly like a start, as DOWNLOADING with the current
            // progress.
            CourseStorage.updateDownloadStatus(SessionUtility.getInstance(DownloadService.this), courseId, itemId, "DOWNLOADING", download.getId());
            broadcastProgressFor(DownloadService.this, courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
        }

        @Override
        public void onWaitingNetwork(Download download) {
        }

        @Override
        public void onRemoved(Download download) {
        }

        @Override
        public void onPaused(Download download) {
            String[] ids = download.getTag().split("-");
            String courseId = ids[0];
            String itemId = ids[1];
            String itemType = (String) download.getExtras().getData().get("ITEM_TYPE");
            // Pausing is the only callback that dismisses the item's notification. Besides that,
            // it stores and broadcasts PAUSED with the current progress.
            CourseStorage.updateDownloadStatus(SessionUtility.getInstance(DownloadService.this), courseId, itemId, "PAUSED", download.getId());
            broadcastProgressFor(DownloadService.this, courseId, itemId, itemType, "PAUSED", download.getProgress(), download.getId());
            dismissNotificationFor(DownloadService.this, download.getId());
        }

        @Override
        public void onCancelled(Download download) {
            handleStatusChange(DownloadService.this, download, "CANCELLED");
        }

        @Override
        public void onCompleted(Download download) {
            // Completion does not mark the item downloaded yet. processCompletedDownload first
            // moves it to PROCESSING and hands the file to DownloadProcessTask.
            processCompletedFor(DownloadService.this, download);
        }
    };


    /**
     * Marks the item PROCESSING with progress 0, retitles its notification, and starts a
     * DownloadProcessTask with every extra that the task and the later playback step need. The
     * file path comes from the Fetcher's download record.
     */
    private void processCompletedDownload(Download download) {
        String[] ids = download.getTag().split("-");
        String courseId = ids[0];
        String itemId = ids[1];

        Map data = download.getExtras().getData();
        String recordingId = (String) data.get("RECORDING_ID");
        String itemType = (String) data.get("ITEM_TYPE");
        String quality = (String) data.get("QUALITY");
        SessionUtility utility = SessionUtility.getInstance(this);
        CourseStorage.updateDownloadStatus(utility, courseId, itemId, "PROCESSING", download.getId());
        broadcastProgress(courseId, itemId, itemType, "PROCESSING", 0, download.getId());
        setNotificationTitle((String) data.get("TITLE"), download.getId());
        // Runs on THREAD_POOL_EXECUTOR rather than AsyncTask's default serial executor, so several
        // completed downloads can unpack and register in parallel.
        new DownloadProcessTask(utility,
                courseId,
                itemId,
                (String) data.get("TITLE"),
                itemType,
                recordingId,
                download.getId(),
                download.getFile().getPath(),
                (String) data.get("ALLOW_DISCUSSION"), quality)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void removeNotification(int downloadId) {
        NotificationHelper.getInstance(DownloadService.this).removeNotification(downloadId);
    }

    private void setNotificationMessage(String message, int downloadId) {
        NotificationHelper.getInstance(DownloadService.this).updateMessage(message, downloadId);
    }

    private void dismissNotification(int downloadId) {
        NotificationHelper.getInstance(DownloadService.this).dismissNotification(downloadId);
    }

    private void setNotificationTitle(String title, int downloadId) {
        NotificationHelper.getInstance(DownloadService.this).updateTitle(title, downloadId);
    }

    /**
     * Unpacks or places the downloaded file, then reports the download to the server.
     * doInBackground returns one of three strings, "true", "PROCESSING_ERROR" or "ERROR412", and
     * onPostExecute turns that string into the final status, notification and request cleanup.
     */
    private class DownloadProcessTask extends AsyncTask<Void, Void, String> {
        SessionUtility utility;
        String courseId, itemId, itemType, recordingId, filePath, title, quality;
        int downloadId;
        boolean allowDiscussion = false;

        private DownloadProcessTask(SessionUtility utility,
                                    String courseId,
                                    String itemId,
                                    String title,
                                    String itemType,
                                    String recordingId,
                                    int downloadId,
                                    String filePath,
                                    String allowDiscussion,
                                    String quality) {
            this.utility = utility;
            this.courseId = courseId;
            this.itemId = itemId;
            this.itemType = itemType;
            this.recordingId = recordingId;
            this.downloadId = downloadId;
            this.filePath = filePath;
            this.title = title;
            this.quality = quality;
            // Expects the "true" or "false" string that startDownload stores under
            // ALLOW_DISCUSSION; any other text gives false.
            this.allowDiscussion = allowDiscussion.equals("true");
        }


        @Override
        protected String doInBackground(Void... voids) {
            // Set only on the PDF branch. It later stops setDownloaded(itemId) from running for
            // PDFs, so only unpacked zip items are flagged that way.
            boolean generateManifest = false;
            try {
                if (filePath.endsWith(".pdf")) {
                    // Walks up four directory levels from the file. For example,
                    // "/a/b/c/d/e/f.pdf" becomes "/a/b/c/d/e", then "/a/b/c/d", then "/a/b/c", and
                    // finally "/a/b", which is then passed to ensureCourseDirectory.
                    String downloadRoot = this.filePath.substring(0, filePath.lastIndexOf('/'));
                    downloadRoot = downloadRoot.substring(0, downloadRoot.lastIndexOf('/'));
                    downloadRoot = downloadRoot.substring(0, downloadRoot.lastIndexOf('/'));
                    downloadRoot = downloadRoot.substring(0, downloadRoot.lastIndexOf('/'));
                    utility.ensureCourseDirectory(downloadRoot, "");
                    generateManifest = true;
                } else {
                    File downloadFile = new File(this.filePath);
                    // Any other file is treated as a zip archive. If opening it throws an
                    // IOException, the outer catch returns PROCESSING_ERROR.
                    ZipFile zipFile = new ZipFile(downloadFile);
                    String downloadRoot = this.filePath.substring(0, filePath.lastIndexOf('/'));
                    File downloadPath = new File(downloadRoot);
                    // The zip is extracted into its own folder, and the course root sits two
                    // levels above that folder. For example, "/a/b/c/d/x.zip" gives downloadRoot
                    // "/a/b/c/d" and courseRoot "/a/b".
                    String courseRoot = downloadRoot.substring(0, downloadRoot.lastIndexOf('/'));
                    courseRoot = courseRoot.substring(0, courseRoot.lastIndexOf('/'));
                    utility.ensureCourseDirectory(courseRoot, "");
                    Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                    while (zipEntries.hasMoreElements()) {
                        ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
                        try {
                            // The first entry that fails closes the archive and ends processing
                            // with PROCESSING_ERROR. The zip file itself stays on disk, because
                            // the delete below runs only after every entry has been extracted.
                            CourseStorage.extractZipEntry(zipFile, zipEntry, downloadPath, downloadRoot);
                        } catch (Exception e) {
                            e.printStackTrace();
                            zipFile.close();
                            return "PROCESSING_ERROR";

                        }
                    }
                    zipFile.close();
                    downloadFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "PROCESSING_ERROR";
            }

            try {
                // Live class recordings are flagged by recording id and succeed right away,
                // without contacting the server. onPostExecute then also saves the recording id.
                if (itemType.equals("liveclass")) {
                    utility.setDownloaded(recordingId);
                    return "true";
                } else {
                    // When offline, polls connectivity once per second for up to ten seconds.
                    // After that it goes on regardless and lets the request below succeed or fail.
                    if (!AppUtils.isNetworkAvailable(DownloadService.this)) {
                        for (int i = 0; i < 10; i++) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {

                            }
                            if (AppUtils.isNetworkAvailable(DownloadService.this))
                                break;
                        }
                    }

                    // If the GET below throws, this placeholder response with the default code is
                    // what the status check sees.
                    ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                    HashMap<String, String> params = new HashMap<>();
                    try {
                        // The params map is still empty here, so the report request carries no
                        // query data.
                        apiResponse = ApiClient.get("courses/" + courseId + "/report/get", params);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    if (apiResponse.getStatusCode() == 200) {
                        try {
                            JSONObject jobjReport = new JSONObject();
                            jobjReport.put("course_id", courseId);
                            // Saves the report wrapped as an object with "course_id" and "report"
                            // keys. The response body must be a JSON object; otherwise this ends
                            // in PROCESSING_ERROR.
                            jobjReport.put("report", new JSONObject(apiResponse.getBody()));
                            utility.saveCourseReport(courseId, jobjReport);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return "PROCESSING_ERROR";
                        }
                        // Reuses the same params map, now filled for the POST that marks the item
                        // downloaded on the server.
                        params.put("deviceId", AppUtils.getDeviceId(DownloadService.this));
                        params.put("model", ApplicationLevel.getInstance().getAppId());
                        params.put("courseItemId", itemId);
                        params.put("apiVersion", "2");

                        // Quality is sent only when startDownload recorded a non-empty value,
                        // because a missing QUALITY extra is stored as "".
                        if (quality != null && !quality.isEmpty()) {
                            params.put("quality", quality);
                        }

                        // An IOException thrown by this call is caught by the outer handler and
                        // gives PROCESSING_ERROR.
                        ApiResponse markDownloadedResponse = ApiClient.post("/offline/courses/" + courseId + "/downloaded", params);
                        if (markDownloadedResponse.getStatusCode() == 200) {
                            try {
                                // The response must hold a "downloadedCourses" array. That array's
                                // text replaces the saved list, after the course cache has been
                                // cleared.
                                String str = new JSONObject(markDownloadedResponse.getBody())
                                        .getJSONArray("downloadedCourses").toString();
                                utility.clearCourseCache(courseId);
                                utility.saveDownloadedCourses(str);
                                if (!generateManifest) {
                                    utility.setDownloaded(itemId);
                                }
                                return "true";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return "PROCESSING_ERROR";
                            }
                        } else if (markDownloadedResponse.getStatusCode() == 412) {
                            return "ERROR412";
                        } else {
                            return "PROCESSING_ERROR";
                        }
                    } else {
                        return "PROCESSING_ERROR";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "PROCESSING_ERROR";
            }
        }

        @Override
        protected void onPostExecute(String process) {
            super.onPostExecute(process);
            // Each return path in doInBackground yields one of these three strings, so every
            // result reaches one of the cases.
            switch (process) {
                case "true":
                    // On success, stores DOWNLOADED, and for live classes also the recording id.
                    // It then broadcasts progress 100, builds the playback notification and
                    // removes the Fetcher request, which may stop the service.
                    CourseStorage.updateDownloadStatus(this.utility, courseId, itemId, "DOWNLOADED", downloadId);
                    if (itemType.equals("liveclass")) {
                        CourseStorage.saveRecordingId(this.utility, courseId, itemId, recordingId);
                    }
                    broadcastProgressFor(DownloadService.this, courseId, itemId, itemType, "DOWNLOADED", 100, downloadId);
                    // For "liveclass" items startPlayback matches neither of its branches, so this
                    // leads to its error notification.
                    startPlaybackFor(DownloadService.this, courseId, itemId, itemType, title, downloadId, allowDiscussion);
                    removeRequestFromOutside(DownloadService.this, downloadId);
                    break;
                case "PROCESSING_ERROR":
                    // Clears the item's files and entry, broadcasts the status, and removes the
                    // request, the same cleanup that Fetcher errors get.
                    cleanUpDownloadWithStatus(DownloadService.this, title, courseId, itemId, itemType, downloadId, "PROCESSING_ERROR");
                    break;
                case "ERROR412":
                    cleanUpDownloadWithStatus(DownloadService.this, title, courseId, itemId, itemType, downloadId, "ERROR412");
                    break;
            }
        }
    }

    /**
     * Builds the intent that the notification will open from the decrypted item data. Any type
     * that is neither PDF nor audio/video leaves the intent null, and an error notification is
     * shown instead.
     */
    private void startPlayback(String courseId, String itemId, String itemType, String title, int downloadId, boolean allowDiscussion) {
        String root = CourseStorage.getStorageRoot(DownloadService.this);
        // The decrypt manager points at storage root, then user id, then course id. It must match
        // the layout that processing wrote into.
        CourseDecryptManager manager = CourseDecryptManager.forCourse(courseId, root + File.separator + ApplicationLevel.getInstance().getUserId() + File.separator + courseId);
        Intent intent = null;
        String alertMessage = null;
        // Uses contains rather than equals, so any item type with "pdf" in it takes this branch.
        if (itemType.contains("pdf")) {
            JSONObject pdfObj = null;
            boolean allowDownload = false;
            boolean allowWaterMark = false;
            String pass = "";
            try {
                String pdfJsonString = manager.decryptItem(itemId);
                pdfObj = new JSONObject(pdfJsonString);
                if (pdfObj.has("availability") && pdfObj.getString("availability").equalsIgnoreCase("timebased")) {
                    long currentTime = System.currentTimeMillis();
                    // The alert is shown outside the window, bounds included. For example, with
                    // startTime 1000, endTime 2000 and the current time 2500, the second test is
                    // true and alertMessage is set from the two formatted dates.
                    if (currentTime <= pdfObj.getLong("startTime") || currentTime >= pdfObj.getLong("endTime")) {
                        Object[] args = new Object[2];
                        args[0] = AppUtils.formatDate(pdfObj.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                        args[1] = AppUtils.formatDate(pdfObj.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                        alertMessage = applicationLevel.getFormattedLocalizedString(StringRes.item_availability_alert, "item_availability_alert", args);
                    }
                }
                // The short "p" key is used when present. Otherwise the password is taken from the
                // nested galridex:resource object. If reading the manifest fails, pass stays "" and
                // both flags stay false, but the notification is still built.
                if (pdfObj.has("p")) {
                    pass = pdfObj.getString("p");
                } else {
                    pass = pdfObj.getJSONObject("galridex:resource").getString("galridex:password");
                }
                if (pdfObj.has("allowDownload")) {
                    allowDownload = pdfObj.getBoolean("allowDownload");
                }
                if (pdfObj.has("allowWatermark")) {
                    allowWaterMark = pdfObj.getBoolean("allowWatermark");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The path and the intent are built even when the manifest could not be read, so the
            // notification is always a playback one for PDFs.
            String pdfPath = manager.getPdfPath(itemId);
            intent = new Intent(DownloadService.this, CoursePdfPlayerActivity.class);
            intent.putExtra("TITLE", title);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("ALLOW_DOWNLOAD", allowDownload);
            intent.putExtra("ALLOW_WATER_MARK", allowWaterMark);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("PASS", pass);
            intent.putExtra("PATH", pdfPath);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("INDEX", "");
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("FROM_NOTIFICATION", true);
            if (alertMessage != null) {
                intent.putExtra("ERROR_MESSAGE", alertMessage);
            }
            intent.putExtra("IS_COMPLETED", false);
        } else if (itemType.equals("video") || itemType.equals("audio")) {
            Uri uri;
            boolean isAudio = false;
            if (itemType.equals("video")) {
                uri = manager.getVideoUri(itemId);
                isAudio = false;
            } else {
                // Audio also gets its URI from getVideoUri; only the IS_AUDIO extra tells the
                // player which kind of media it has.
                uri = manager.getVideoUri(itemId);
                isAudio = true;
            }

            try {
                JSONObject avaObject = new JSONObject(manager.decryptItem(itemId));
                // galridex:isAvailable defaults to true, so the alert appears only when the JSON
                // explicitly marks the item unavailable.
                if (avaObject.has("galridex:availability")
                        && avaObject.getString("galridex:availability").equalsIgnoreCase("timebased")
                        && !avaObject.optBoolean("galridex:isAvailable", true)) {
                    Object[] args = new Object[2];
                    args[0] = AppUtils.formatDate(avaObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                    args[1] = AppUtils.formatDate(avaObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                    alertMessage = applicationLevel.getFormattedLocalizedString(StringRes.item_availability_alert, "item_availability_alert", args);
                }
            } catch (Exception e) {
                // A manifest that cannot be decrypted or parsed leaves alertMessage null, and
                // playback opens without a warning.
                e.printStackTrace();
            }
            intent = new Intent(this, ExoPlayerActivity.class);
            intent.setData(uri);
            intent.putExtra("IS_ITEM_DOWNLOADED", true);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_COMPLETED", false);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("SEEK_TO", 0);
            intent.putExtra("ITEM_TITLE", title);
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("IS_AUDIO", isAudio);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("ITEM_DESCRIPTION", "");
            intent.putExtra("FROM_NOTIFICATION", true);
            intent.putExtra("ALLOW_WATER_MARK", true);
            intent.putExtra("INDEX", "");
            if (alertMessage != null) {
                intent.putExtra("ERROR_MESSAGE", alertMessage);
            }
            intent.putExtra("ITEM_ID", itemId).setAction("com.google.android.exoplayer.demo.action.VIEW");
        }
        // intent is null only for item types outside the two branches above.
        if (intent != null) {
            NotificationHelper.getInstance(DownloadService.this).showPlaybackNotification(title, downloadId, intent);
        } else {
            NotificationHelper.getInstance(DownloadService.this).showErrorNotification(title, downloadId);
        }
    }

    /**
     * Package-level static bridges used by the anonymous listener and by DownloadProcessTask. Each
     * one just forwards to the matching private instance method.
     */
    static void removeRequestFromOutside(DownloadService service, int downloadId) {
        service.removeRequest(downloadId);
    }

    static void handleStatusChange(DownloadService service, Download download, String status) {
        service.finishDownload(download, status);
    }

    static void cleanUpDownloadWithStatus(DownloadService service, String title, String courseId, String itemId, String itemType, int downloadId, String status) {
        service.cleanUpDownload(title, courseId, itemId, itemType, downloadId, status);
    }

    static void broadcastProgressFor(DownloadService service, String courseId, String itemId, String itemType, String status, int progress, int downloadId) {
        service.broadcastProgress(courseId, itemId, itemType, status, progress, downloadId);
    }

    static void processCompletedFor(DownloadService service, Download download) {
        service.processCompletedDownload(download);
    }

    static void dismissNotificationFor(DownloadService service, int downloadId) {
        service.dismissNotification(downloadId);
    }

    static void startPlaybackFor(DownloadService service, String courseId, String itemId, String itemType, String title, int downloadId, boolean allowDiscussion) {
        service.startPlayback(courseId, itemId, itemType, title, downloadId, allowDiscussion);
    }

    /**
     * Removes the request from the Fetcher, then asks it whether any requests are still active.
     * The boolean in the callback decides, in stopServiceIfDone, whether the service shuts down.
     * Exceptions are only logged.
     */
    private void removeRequest(int downloadId) {
        SessionUtility utility = SessionUtility.getInstance(DownloadService.this);
        if (downloadManager != null) {
            try {
                downloadManager.remove(downloadId);
                downloadManager.request(false, requests -> {  // it will check if there are active downloads in Queue
                    stopServiceIfDone(utility, requests);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an item notification that opens the course's table of contents for audio, video or PDF
     * items, or the live class screen for anything else. The message may be null when it comes
     * from handleDownloadUpdate with a status it does not handle.
     */
    private void launchItemActivity(String processingMessage, String courseId, String itemId, String itemType, int downloadId, Map data) {
        Intent intent;

        if (itemType.equals("audio") || itemType.equals("video") || itemType.contains("pdf")) {
            intent = new Intent(this, CourseTocActivity2.class);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("TITLE", (String) data.get("TITLE"));
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("IS_SAMPLE", false);

        } else {
            // The live class intent sets recording display flags, marks the stream ended, and
            // passes the stored RECORDING_ID extra, which may be "".
            intent = new Intent(getApplicationContext(), LiveClassActivity.class);
            intent.putExtra("URL", "");
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("ITEM_TITLE", (String) data.get("TITLE"));
            intent.putExtra("TITLE", (String) data.get("TITLE"));
            intent.putExtra("TIME_TO_LIVE", 0);
            intent.putExtra("IS_LIVE", false);
            intent.putExtra("SHOW_RECORDING", true);
            intent.putExtra("SHOW_RECORDING2", true);
            intent.putExtra("RECORDING_ID", (String) data.get("RECORDING_ID"));
            intent.putExtra("IS_STREAM_ENDED", true);
            intent.putExtra("PRE_LIVE_MESSAGE", "");
            intent.putExtra("POST_LIVE_MESSAGE", "");
            intent.putExtra("START_DATE", "");
            intent.putExtra("ITEM_ID", itemId);
        }
        NotificationHelper.getInstance(DownloadService.this).showItemNotification(intent, processingMessage, (String) data.get("TITLE"), downloadId);
    }

    /**
     * Turns a start intent into a Fetcher request. Every extra is stored as a string: a missing
     * RECORDING_ID or QUALITY becomes "", and ALLOW_DISCUSSION becomes "true" or "false", so later
     * code can read them without null checks. A null intent does nothing.
     */
    private void startDownload(Intent intent) {
        if (intent != null) {
            Map data = new HashMap();
            String courseId = intent.getStringExtra("COURSE_ID");
            String itemId = intent.getStringExtra("ITEM_ID");
            String downloadURL = intent.getStringExtra("DOWNLOAD_URL");
            String destinationPath = intent.getStringExtra("COURSE_PATH");
            String itemTitle = intent.getStringExtra("ITEM_TITLE");
            String itemType = intent.getStringExtra("ITEM_TYPE");
            if (intent.hasExtra("RECORDING_ID")) {
                data.put("RECORDING_ID", intent.getStringExtra("RECORDING_ID"));
            } else {
                data.put("RECORDING_ID", "");
            }

            if (intent.hasExtra("QUALITY")) {
                data.put("QUALITY", intent.getStringExtra("QUALITY"));
            } else {
                data.put("QUALITY", "");
            }
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                if (intent.getBooleanExtra("ALLOW_DISCUSSION", false)) {
                    data.put("ALLOW_DISCUSSION", "true");
                } else {
                    data.put("ALLOW_DISCUSSION", "false");
                }
            } else {
                data.put("ALLOW_DISCUSSION", "false");
            }
            data.put("ITEM_TYPE", itemType);
            data.put("TITLE", itemTitle);
            DownloadRequest request = new DownloadRequest(downloadURL, destinationPath);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            // This tag format is what every listener callback splits on "-" to recover the two
            // ids.
            request.setTag(courseId+"-"+itemId);
            request.setExtras(new Extras(data));

            // The Fetcher may have been closed by stopServiceIfDone. A new instance must get the
            // listener again, or no callbacks would arrive.
            if (downloadManager.isClosed()) {
                downloadManager = Fetcher.Companion.getInstance();
                downloadManager.setCallback(downloadListener);
            }

            // The success callback receives the accepted request with its assigned id; the error
            // callback receives the FetchError.
            downloadManager.execute(request, downloadRequest -> {
                onDownloadStarted(courseId, itemId, itemType, downloadRequest);
            }, error -> {
                onDownloadError(courseId, itemId, itemType, error);
            });
        }
    }

    /**
     * Shuts down only when the Fetcher reports no active requests and CourseStorage has no active
     * downloads either. It then closes the Fetcher, shuts down notifications and stops the
     * service; any exception is only logged.
     */
    private void stopServiceIfDone(SessionUtility utility, Boolean active) {
        if (!active && !CourseStorage.hasActiveDownloads(utility)) {
            try {
                downloadManager.setHeader(downloadListener);
                downloadManager.close();
                NotificationHelper.getInstance(DownloadService.this).shutdown();
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcasts QUEUED with progress 0 under the new request id, then shows the item notification
     * with the localized starting message.
     */
    private void onDownloadStarted(String courseId, String itemId, String itemType, DownloadRequest downloadRequest) {
        broadcastProgress(courseId, itemId, itemType, "QUEUED", 0, downloadRequest.getId());
        String message = applicationLevel.getLocalizedString(StringRes.starting_download, "starting_download");
        launchItemActivity(message, courseId, itemId, itemType, downloadRequest.getId(), downloadRequest.getExtras().getData());
    }

    /**
     * The request was never accepted, so the item's files and entry are cleared and ERROR is
     * broadcast with downloadId -1.
     */
    private void onDownloadError(String courseId, String itemId, String itemType, FetchError error) {
        clearCourseData(courseId, itemId);
        broadcastProgress(courseId, itemId, itemType, "ERROR", 0, -1);
    }

    /**
     * Handles one download reported during a resume. Completed ones go to processing; failed,
     * removed, deleted or cancelled ones are cleaned up as FAILED; paused or queued ones are
     * passed to setPriority. Any other status leaves the message null, but an item notification is
     * still shown for every download.
     */
    private void handleDownloadUpdate(Download download) {
        String[] ids = download.getTag().split("-");
        String courseId = ids[0];
        String itemId = ids[1];

        Map data = download.getExtras().getData();
        String itemType = (String) data.get("ITEM_TYPE");
        String title = (String) data.get("TITLE");
        String message = null;
        if (download.getStatus() == DownloadState.COMPLETED) {
            message = applicationLevel.getLocalizedString(StringRes.processing_download, "processing_download");
            processCompletedDownload(download);
        } else if (download.getStatus() == DownloadState.FAILED ||
                download.getStatus() == DownloadState.REMOVED ||
                download.getStatus() == DownloadState.DELETED ||
                download.getStatus() == DownloadState.CANCELLED) {
            message = applicationLevel.getLocalizedString(StringRes.download_failed, "download_failed");
            cleanUpDownload(title, courseId, itemId, itemType, download.getId(), "FAILED");
        } else if (download.getStatus() == DownloadState.PAUSED || download.getStatus() == DownloadState.QUEUED) {
            message = applicationLevel.getLocalizedString(StringRes.resuming_download, "resuming_download");
            downloadManager.setPriority(download.getId());
        }
        launchItemActivity(message, courseId, itemId, itemType, download.getId(), download.getExtras().getData());
    }

    /**
     * Posts each download as a separate message on the service's HandlerThread, so they are
     * handled one at a time in list order.
     */
    private void resumeDownloads(Handler handler, List<Download> downloads) {
        for (Download download : downloads) {
            handler.post(() -> handleDownloadUpdate(download));
        }

    }

    private void handleStartIntent(Intent intent) {
        startDownload(intent);
    }


    /**
     * Used for Fetcher errors, deletions and cancellations. It removes the stored entry and then
     * runs the shared cleanup with the given status.
     */
    private void finishDownload(Download download, String status) {
        String[] ids = download.getTag().split("-");
        String courseId = ids[0];
        String itemId = ids[1];
        Map data = download.getExtras().getData();
        String itemType = (String) data.get("ITEM_TYPE");
        String title = (String) data.get("TITLE");
        CourseStorage.removeDownloadEntry(SessionUtility.getInstance(DownloadService.this), courseId, itemId);
        cleanUpDownload(title, courseId, itemId, itemType, download.getId(), status);
    }

    /**
     * Clears files and entry, broadcasts the status with progress -1, and updates or removes the
     * notification. It then removes the Fetcher request, which may stop the service.
     */
    private void cleanUpDownload(String title, String courseId, String itemId, String itemType, int downloadId, String status) {
        clearCourseData(courseId, itemId);
        broadcastProgress(courseId, itemId, itemType, status, -1, downloadId);
        // Only a status ending in "DELETED" removes the notification. Every other status keeps it
        // and sets its message to the title.
        if (status.endsWith("DELETED")) {
            removeNotification(downloadId);
        } else {
            setNotificationMessage(title, downloadId);
        }
        removeRequest(downloadId);
    }

    /**
     * Deletes the item's downloaded files and its stored download entry for this course.
     */
    private void clearCourseData(String courseId, String itemId) {
        SessionUtility utility = SessionUtility.getInstance(DownloadService.this);
        CourseStorage.deleteCourseFiles(courseId, itemId, this);
        CourseStorage.removeDownloadEntry(utility, courseId, itemId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        // The listener is attached right away, so Fetcher events that arrive before any start
        // command are still handled.
        applicationLevel = ApplicationLevel.getInstance();
        downloadManager = Fetcher.Companion.getInstance();
        downloadManager.setCallback(downloadListener);
    }


    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Only shows a long toast; no downloads are paused or freed.
        Toast.makeText(this, applicationLevel.getLocalizedString(StringRes.low_memory_message, "low_memory_message"), Toast.LENGTH_LONG).show();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands share one HandlerThread, so start and resume work stays off the
        // main thread.
        if (handlerThread == null) {
            // The thread name has no effect on behaviour; the thread gives start and resume work a
            // single looper to run on.
            handlerThread = new HandlerThread("ServiceStartArguments");
            handlerThread.start();
        }
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        // startDownload ignores a null intent, so a null start does nothing beyond ensuring the
        // thread is running.
        if (intent == null || !intent.hasExtra("RESUME_DOWNLOAD")) {
            handler.post(() -> handleStartIntent(intent));
        } else {
            // For a resume request, the downloads the Fetcher hands to this listener are each
            // posted to the handler for handleDownloadUpdate.
            downloadManager.setListener(downloads -> {
                resumeDownloads(handler, (List<Download>) downloads);
            });
        }

        // START_NOT_STICKY: if the system kills the service, it is not restarted unless new start
        // intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Marks the session stopped and clears every notification, but does not stop the service
        // or its downloads itself.
        SessionUtility.getInstance(DownloadService.this).setStopped(true);
        NotificationHelper.getInstance(DownloadService.this).clearAll();
    }

    private void broadcastProgress(String courseId, String itemId, String itemType, String status, int progress, int downloadId) {
        // Nothing is broadcast without an item type, since the action cannot be chosen.
        if (itemType == null) {
            return;
        }
        // Live class items use their own action, so live class screens and course screens each
        // receive only their own progress.
        String action = itemType.equals("liveclass") ? "PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS" : "PUBLISH_DOWNLOAD_PROGRESS";
        Intent broadCastIntent = new Intent(action);
        broadCastIntent.putExtra("ITEM_ID", itemId);
        broadCastIntent.putExtra("COURSE_ID", courseId);
        broadCastIntent.putExtra("STATUS", status);
        broadCastIntent.putExtra("PROGRESS", progress);
        broadCastIntent.putExtra("DOWNLOAD_ID", downloadId);
        broadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the broadcast to this package means only receivers inside the app get the
        // progress intents.
        broadCastIntent.setPackage(getPackageName());
        sendBroadcast(broadCastIntent);
    }
}
