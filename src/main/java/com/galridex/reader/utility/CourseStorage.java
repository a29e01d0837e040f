package com.galridex.reader.utility;

import android.content.Context;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course downloads on this device: the files under the storage root, and each item's download
 * status, kept as {courseId: {itemId: {status, downloadId, recordingId}}} in the session store.
 */
public class CourseStorage {

    private static final String KEY = "download_status";

    private static JSONObject statuses(SessionUtility utility) {
        return SessionUtility.parse(utility.getString(KEY));
    }

    private static JSONObject item(JSONObject all, String courseId, String itemId) throws JSONException {
        JSONObject course = all.optJSONObject(courseId);
        if (course == null) {
            course = new JSONObject();
            all.put(courseId, course);
        }
        JSONObject item = course.optJSONObject(itemId);
        if (item == null) {
            item = new JSONObject();
            course.put(itemId, item);
        }
        return item;
    }

    /** A queued or running download also marks the session as having downloads to resume at start. */
    public static synchronized void updateDownloadStatus(SessionUtility utility, String courseId, String itemId, String status, int downloadId) {
        JSONObject all = statuses(utility);
        try {
            item(all, courseId, itemId).put("status", status).put("downloadId", downloadId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        utility.putString(KEY, all.toString());
        if (status.equals("QUEUED") || status.equals("DOWNLOADING")) {
            utility.setHasQueuedDownloads(true);
        }
    }

    public static synchronized void saveRecordingId(SessionUtility utility, String courseId, String itemId, String recordingId) {
        JSONObject all = statuses(utility);
        try {
            item(all, courseId, itemId).put("recordingId", recordingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        utility.putString(KEY, all.toString());
    }

    public static synchronized void removeDownloadEntry(SessionUtility utility, String courseId, String itemId) {
        JSONObject all = statuses(utility);
        JSONObject course = all.optJSONObject(courseId);
        if (course != null) {
            course.remove(itemId);
            if (course.length() == 0) {
                all.remove(courseId);
            }
            utility.putString(KEY, all.toString());
        }
    }

    /** True while any item is queued, downloading, paused or being processed. */
    public static synchronized boolean hasActiveDownloads(SessionUtility utility) {
        JSONObject all = statuses(utility);
        for (Iterator<String> courses = all.keys(); courses.hasNext(); ) {
            JSONObject course = all.optJSONObject(courses.next());
            for (Iterator<String> items = course.keys(); items.hasNext(); ) {
                String status = course.optJSONObject(items.next()).optString("status");
                if (status.equals("QUEUED") || status.equals("DOWNLOADING") || status.equals("PAUSED") || status.equals("PROCESSING")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The folder that holds every user's downloaded courses. */
    public static String getStorageRoot(Context context) {
        return new File(context.getFilesDir(), "courses").getPath();
    }

    /** Deletes the files that were downloaded for one item of a course. */
    public static void deleteCourseFiles(String courseId, String itemId, Context context) {
        File itemFolder = new File(new File(new File(getStorageRoot(context), ApplicationLevel.getInstance().getUserId()), courseId), itemId);
        deleteTree(itemFolder);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Writes one archive entry below target (whose path is targetPath). */
    public static void extractZipEntry(ZipFile zipFile, ZipEntry entry, File target, String targetPath) throws IOException {
        File out = new File(target, entry.getName());
        String base = new File(targetPath).getCanonicalPath();
        String outPath = out.getCanonicalPath();
        if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
            throw new IOException("Archive entry outside target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
            out.mkdirs();
            return;
        }
        out.getParentFile().mkdirs();
        try (InputStream in = zipFile.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }

    /** 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** How many course folders a user may keep downloaded (config "maxDownloadFolders", 10 by default). */
    public static int getMaxDownloadFolders(SessionUtility utility) {
        return utility.getConfigInt("maxDownloadFolders", 10);
    }

    /** How many bytes of downloads a user may keep (config "maxStorageMb", 2048 by default). */
    public static long getMaxStorageSize(SessionUtility utility) {
        return utility.getConfigInt("maxStorageMb", 2048) * 1024L * 1024L;
    }

    /** Bytes free where downloads are kept (the app's files folder). */
    public static long getAvailableSpace() {
        return new android.os.StatFs(com.galridex.applicationlevel.ApplicationLevel.getInstance().getFilesDir().getPath()).getAvailableBytes();
    }

    /** The free space as getAvailableSpace gives it, for display ("1.5 GB"). */
    public static String getAvailableSpaceText() {
        return formatSize(getAvailableSpace());
    }

    /** The download id stored for an item by updateDownloadStatus, or -1 when there is none. */
    public static synchronized int getRequestId(SessionUtility utility, String courseId, String itemId) {
        JSONObject course = statuses(utility).optJSONObject(courseId);
        JSONObject item = course == null ? null : course.optJSONObject(itemId);
        return item == null ? -1 : item.optInt("downloadId", -1);
    }

    /**
     * Downloads an item's archive from url to zipPath, unpacks it into the item's folder next to it
     * and answers the item's JSON (item.json, decrypted), or null when the download fails.
     */
    public static String fetchDownloadInfo(Context context, String url, String zipPath, String courseId, String itemId) {
        File zip = new File(zipPath);
        zip.getParentFile().mkdirs();
        try (InputStream in = api.ApiClient.openStream(new java.net.URL(url))) {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(in, zip);
            File itemFolder = new File(zip.getParentFile(), itemId);
            try (ZipFile zipFile = new ZipFile(zip)) {
                for (java.util.Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                    extractZipEntry(zipFile, e.nextElement(), itemFolder, itemFolder.getPath());
                }
            }
            zip.delete();
            return CourseDecryptManager.forCourse(courseId, zip.getParent()).decryptItem(itemId);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
