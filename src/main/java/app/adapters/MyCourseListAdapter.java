/*
 * Shows a list of BookEntity courses in a RecyclerView and handles each row's actions: details, an
 * overflow menu for archive, unarchive, certificate and device removal, and importing a course
 * from a storage folder the user picked. A row's download status string drives its icon and menu:
 * "download" or "downloading" shows the import icon, and "remove" marks a course held on the
 * device. Import and removal run as AsyncTasks that call the server off the main thread, then
 * update SessionUtility, change the row status and redraw every row. The constructor chosen sets
 * one of three modes, which change the menu contents and which row parts are visible.
 */
package app.adapters;

import app.ColorRes;
import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;
import app.MenuRes;
import app.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.ReaderFragment;
import com.galridex.reader.utility.AppConstants;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.documentfile.provider.DocumentFile;

public class MyCourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Raw list whose elements are cast to BookEntity wherever they are read. Status changes mutate
     * the entries in place, and setCourses swaps the whole reference.
     */
    private ArrayList courses;
    private final CourseActionListener listener;
    /**
     * At most one of archiveMode and unarchiveMode is true: the three-argument constructor leaves
     * both false and the four-argument one sets exactly one. archiveSupported is read from the
     * session only in the three-argument constructor, so in archive or unarchive mode it keeps its
     * default of true.
     */
    private boolean archiveMode = false;
    private boolean unarchiveMode = false;
    private boolean archiveSupported = true;
    private final SessionUtility sessionUtility;
    private final RequestManager requestManager;
    private final ApplicationLevel applicationLevel;
    /**
     * Shared by the import and removal tasks. Each task's onPreExecute builds it only when it is
     * null, and onPostExecute dismisses it and nulls it, so the next task creates a fresh dialog
     * with its own style and message.
     */
    private ProgressDialog progressDialog;

    /**
     * Text for the chip on rows with live tests or classes. The normal-mode constructor uses the
     * "live" string and the archive/unarchive constructor uses "live_now".
     */
    private final String liveLabel;
    /**
     * Support address inserted into the download-limit alert in showDownloadError.
     */
    private String supportEmailBcc;

    /**
     * Normal mode: neither archive flag is set, and archive support comes from the session,
     * defaulting to true when the key is absent.
     */
    public MyCourseListAdapter(CourseActionListener listener, Context context, ArrayList courses) {
        this.courses = courses;
        this.listener = listener;
        this.context = context;
        this.sessionUtility = SessionUtility.getInstance(this.context);
        this.requestManager = Glide.with(this.context);
        this.applicationLevel = ApplicationLevel.getInstance();
        this.archiveSupported = sessionUtility.getBoolean("archiveCourseSupport", true);
        this.supportEmailBcc = sessionUtility.getString("supportEmailBCC");
        // An empty stored value falls back to the built-in AppConstants address.
        if (this.supportEmailBcc.length() == 0) {
            this.supportEmailBcc = AppConstants.SUPPORT_EMAIL_BCC;
        }
        this.liveLabel = applicationLevel.getLocalizedString(StringRes.live, "live");
    }

    /**
     * Archive-view constructor: true selects unarchive mode and false selects archive mode. It
     * does not read archiveCourseSupport, so archiveSupported stays true.
     */
    public MyCourseListAdapter(CourseActionListener listener, Context context, ArrayList courses, boolean unarchive) {
        this.courses = courses;
        this.listener = listener;
        this.context = context;
        if (unarchive) {
            this.unarchiveMode = true;
        } else {
            this.archiveMode = true;
        }
        this.sessionUtility = SessionUtility.getInstance(this.context);
        this.requestManager = Glide.with(this.context);
        this.applicationLevel = ApplicationLevel.getInstance();
        this.supportEmailBcc = sessionUtility.getString("supportEmailBCC");
        if (this.supportEmailBcc.length() == 0) {
            this.supportEmailBcc = AppConstants.SUPPORT_EMAIL_BCC;
        }
        this.liveLabel = applicationLevel.getLocalizedString(StringRes.live_now,"live_now");
    }

    /**
     * Runs on the import task's background thread. It first fetches the course report and stores
     * it in the session wrapped as {course_id, report}; a non-200 report response ends with
     * "false". It then posts deviceId and model to the downloaded endpoint and returns the
     * server's downloadedCourses array as JSON text, e.g. ["b7","b9"]. If that post fails while
     * the network is up, it posts once more, and a second failure gives "false". A failed post
     * with no network, or a 200 body without the array, gives "".
     */
    private String fetchDownloadedCourses(String bookId) {
        String result = "";
        // Default response so r is never null when a request throws; the status checks below then
        // see the default code.
        ApiResponse r = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

        Map<String, String> getParams = new HashMap<>();
        String API_URL = "courses/" + bookId + "/report/get";
        try {
            r = ApiClient.get(API_URL, getParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        // The report must load before the device is registered. If the report fails, nothing is
        // posted and the caller gets "false".
        if (r.getStatusCode() == 200) {
            try {
                JSONObject obj_report = new JSONObject();
                obj_report.put("course_id", bookId);
                JSONObject ret = new JSONObject(r.getBody());
                obj_report.put("report", ret);
                sessionUtility.saveCourseReport(bookId, obj_report);
            } catch (JSONException e) {
            e.printStackTrace();

            }
        }else {
            return "false";
        }
        // The same map, empty for the report request, now carries the device id and app id for the
        // download registration.
        getParams.put("deviceId", AppUtils.getDeviceId(context));
        getParams.put("model", this.applicationLevel.getAppId());
        try {
            r = ApiClient.post("/offline/courses/" + bookId + "/downloaded", getParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        // On a parse failure, result stays "", which the import task treats as a failure just like
        // "false".
        if (r.getStatusCode() == 200) {
            try {
                JSONObject ret = new JSONObject(r.getBody());
                JSONArray downloadedCoursesIds = ret.getJSONArray("downloadedCourses");
                result = downloadedCoursesIds.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        } else if (AppUtils.isNetworkAvailable(context)) {
            try {
                r = ApiClient.post("/offline/courses/" + bookId + "/downloaded", getParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (r.getStatusCode() == 200) {
                try {
                    JSONObject ret = new JSONObject(r.getBody());
                    JSONArray downloadedCoursesIds = ret.getJSONArray("downloadedCourses");
                    result = downloadedCoursesIds.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
            return "false";
        }
        // Reached when the post failed and no network is available. onPostExecute treats "" as a
        // failure because it needs a non-empty result.
        return "";
    }

    /**
     * The background step looks through the picked folder's direct entries for a name containing
     * the book id, e.g. "b7.zip" for id "b7". Only when one matches is the server contacted
     * through fetchDownloadedCourses. "no_data" means no entry matched or the listing was null.
     */
    private void importCourseFromSdcard(final String bookId, final Uri treeUri) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                DocumentFile[] files = DocumentFile.fromTreeUri(context, treeUri).listFiles();
                if (files != null) {
                    for (DocumentFile f : files) {
                        String name = f.getName();
                        // Substring match: the first entry whose name contains the id anywhere is
                        // enough to start the server step.
                        if (name.contains(bookId)) {
                            return fetchDownloadedCourses(bookId);
                        }
                    }
                }
                return "no_data";
            }

            @Override
            protected void onPostExecute(String downloadedBookId) {
                super.onPostExecute(downloadedBookId);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (downloadedBookId.equals("no_data")) {
                    // With status "sdcard", removeLocalCourse deletes nothing and returns true, so
                    // the reset only returns the row to "download".
                    resetCourseImport(bookId, "sdcard");
                    AppUtils.showAlert(context, applicationLevel.getLocalizedString(R.string.import_course_error, "import_course_error"), applicationLevel.getLocalizedString(R.string.import_path_error, "import_path_error"));
                } else {
                    if (!downloadedBookId.equals("false") && downloadedBookId.length() > 0) {
                        sessionUtility.setDownloaded(bookId);
                        sessionUtility.saveDownloadedCourses(downloadedBookId);
                        // Flips the row to "remove" and redraws every row, so the remove icon and
                        // the delete menu item appear for it.
                        onCourseRemoved(bookId);

                        AppUtils.showAlert(context, applicationLevel.getLocalizedString(R.string.import_successful, "import_successful"), applicationLevel.getLocalizedString(R.string.course_import_success_msg, "course_import_success_msg"));

                    } else {
                        resetCourseImport(bookId, "sdcard");

                        String message = applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong");
                        AppUtils.showAlert(context, applicationLevel.getLocalizedString(R.string.import_course_error, "import_course_error"), message);
                    }
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(StringRes.processing,"processing"));
                }
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }.execute(null, null, null);
    }

    /**
     * Import button of showImportDialog: closes the dialog and passes the course to
     * listener.onCourseOpen.
     */
    private void onImportConfirmed(BookEntity data, DialogInterface dialog, int which) {
        dialog.dismiss();
        openCourse(data);
    }

    /**
     * OK in the delete confirmation. The course type is passed as the removal status, so a type
     * equal to "sdcard" (any case) skips local file deletion.
     */
    private void onRemoveConfirmed(BookEntity data, DialogInterface dialog, int which) {
        removeFromDevice(data.getBookId(), data.getCourseType());
    }

    /**
     * Called after a successful removal: the row returns to "download" so it shows the import icon
     * again.
     */
    private void onCourseDownloaded(String bookId) {
        setDownloadStatus(bookId, "download");
        notifyDataSetChanged();
    }

    /**
     * Called after a successful import. It clears the static ReaderFragment.needsReloadOnStart
     * flag, then marks the row as on the device ("remove") and redraws every row.
     */
    private void onCourseRemoved(String bookId) {
        ReaderFragment.needsReloadOnStart = false;
        setDownloadStatus(bookId, "remove");
        notifyDataSetChanged();
    }

    /**
     * Undoes a failed import: deletes any local copy for the status, clears the reload flag and
     * sets the row back to "download".
     */
    private void resetCourseImport(String bookId, String status) {
        removeLocalCourse(bookId, status);
        ReaderFragment.needsReloadOnStart = false;
        setDownloadStatus(bookId, "download");
        notifyDataSetChanged();
    }

    /**
     * Removal needs the server, so with no connectivity only a toast appears and no dialog opens.
     * The confirming action is the neutral button.
     */
    private void confirmDeleteCourse(BookEntity data) {
        if (AppUtils.isNetworkAvailable(context)) {
            new AlertDialog.Builder(context).setTitle(applicationLevel.getLocalizedString(StringRes.delete_course_label, "delete_course_label")).setMessage(applicationLevel.getLocalizedString(StringRes.delete_course_alert, "delete_course_alert")).setCancelable(true).setNeutralButton(applicationLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, which) -> onRemoveConfirmed(data, dialog, which)).setNegativeButton(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"), (dialog, which) -> dialog.dismiss()).show();
        } else {
            Toast.makeText(context, applicationLevel.getLocalizedString(StringRes.delete_course_network_alert, "delete_course_network_alert"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Linear search in which only the first row with a matching id is updated; an unknown id
     * changes nothing. The status is trimmed before it is stored, so " remove " is stored as
     * "remove".
     */
    private void setDownloadStatus(String bookId, String status) {
        Iterator itr = this.courses.iterator();
        while (itr.hasNext()) {
            BookEntity book = (BookEntity) itr.next();
            if (book.getBookId().equals(bookId)) {
                book.setDonloadStatus(status.trim());
                break;
            }
        }
    }

    private void openCourse(BookEntity book) {
        listener.onCourseOpen(book);
    }

    /**
     * Tells the server this device no longer holds the course, then deletes the local files. The
     * server's downloadedCourses array text is the success value; "false" or "" means failure. A
     * single retry happens only when the first post fails while the network is up. Local files are
     * deleted only after a 200, and if deletion fails the task returns "false" and the session is
     * left unchanged.
     */
    private void removeFromDevice(final String bookId, final String status) {
        new AsyncTask<Void, Void, String>() {
            // Returns true for "sdcard" without calling removeLocalCourse, which gives the same
            // answer for that status.
            private boolean originalFileRemoved(String bookId, String status) {
                if (status.equalsIgnoreCase("sdcard")) {
                    return true;
                }
                return removeLocalCourse(bookId, status);
            }

            @Override
            protected String doInBackground(Void... params) {
                String downloadedBookId = "";
                String result = "";
                ApiResponse r = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                Map<String, String> getParams = new HashMap<>();
                // The removal is identified by this device's id and the signed-in user's id.
                getParams.put("deviceId", AppUtils.getDeviceId(context));
                getParams.put("studentUserId", applicationLevel.getUserId());
                try {
                    r = ApiClient.post("/offline/courses/" + bookId + "/remove", getParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (r.getStatusCode() == 200) {
                    try {
                        JSONObject ret = new JSONObject(r.getBody());
                        JSONArray downloadedCoursesIds = ret.getJSONArray("downloadedCourses");
                        // A 200 without the array leaves downloadedBookId as "", which
                        // onPostExecute treats as a failure, although local files are still
                        // deleted just below.
                        downloadedBookId = downloadedCoursesIds.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (originalFileRemoved(bookId, status)) {
                        return downloadedBookId;
                    } else {
                        return "false";
                    }
                } else if (AppUtils.isNetworkAvailable(context)) {
                    try {
                        r = ApiClient.post("/offline/courses/" + bookId + "/remove", getParams);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (r.getStatusCode() == 200) {
                        try {
                            JSONObject ret = new JSONObject(r.getBody());
                            JSONArray downloadedCoursesIds = ret.getJSONArray("downloadedCourses");
                            downloadedBookId = downloadedCoursesIds.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (originalFileRemoved(bookId, status)) {
                            return downloadedBookId;
                        }
                    }
                    return "false";
                }
                // Reached when the post failed and no network is available; onPostExecute reports
                // "" as an error.
                return result;
            }

            @Override
            protected void onPostExecute(String downloadedBookId) {
                super.onPostExecute(downloadedBookId);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (!downloadedBookId.equals("false") && downloadedBookId.length() > 0) {
                    sessionUtility.removeDownloadedCourse(bookId);
                    sessionUtility.saveDownloadedCourses(downloadedBookId);
                    onCourseDownloaded(bookId);
                    Toast.makeText(context, applicationLevel.getLocalizedString(StringRes.course_removed_from_device, "course_removed_from_device"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(StringRes.removing_course_from_device, "removing_course_from_device"));
                }
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }.execute(null, null, null);
    }

    /**
     * The course folder path is downloadPath/userId/bookId, e.g. "/dl" + "/" + "u1" + "/" + "b7"
     * gives "/dl/u1/b7". The folder is deleted with its contents, and true means the folder was
     * deleted. An empty download path, a missing folder or a failed delete gives false.
     */
    private boolean removeLocalCourse(String bookId, String status) {
        // For "sdcard" nothing is deleted and true is returned, so removal and import reset
        // succeed for such courses without touching any folder.
        if (status.equalsIgnoreCase("sdcard")) {
            return true;
        }
            String localVendoredAppUnzipPath = sessionUtility.getDownloadPath("");
            File destination ;
        if (localVendoredAppUnzipPath.length() > 0) {
            destination = new File(localVendoredAppUnzipPath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookId);
            if (destination.exists()) {
                return deleteRecursively(destination);
            }
        }
        return false;
    }

    /**
     * Depth-first: children are deleted before their parent because a directory must be empty to
     * delete. Failures on children are ignored; only the final delete decides the result, and it
     * fails if any child is left. listFiles returns null for a plain file, so files skip the loop.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; Import forwards to
     * onImportConfirmed and Cancel only closes it.
     */
    public void showImportDialog(BookEntity data) {
        new AlertDialog.Builder(context).setMessage(applicationLevel.getLocalizedString(StringRes.import_sdcard_course_msg, "import_sdcard_course_msg")).setCancelable(false).setPositiveButton(applicationLevel.getLocalizedString(StringRes.import_course, "import_course"), (dialog, which) -> onImportConfirmed(data, dialog, which)).setNegativeButton(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"), (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Allowed while this course's download count is below the session's per-course limit: with a
     * limit of "3", a count of 2 passes, and a count of 3 passes only if this device already holds
     * a download of it. A non-numeric limit string makes parseInt throw NumberFormatException.
     */
    public boolean canDownloadCourse(String bookId) {
        int allowedDownloods = Integer.parseInt(sessionUtility.getString("downloadsPerCourse"));
        if (sessionUtility.getDownloadCount(bookId) < allowedDownloods) {
            return true;
        }
        if (sessionUtility.isDownloadedOnDevice(bookId, AppUtils.getDeviceId(context))) {
            return true;
        }
        return false;
    }

    public boolean isMembershipCourse(String bookId) {
        // The stored ids form one comma-separated string, and the regex absorbs spaces around each
        // comma, so "b1 , b7,b9" splits into b1, b7 and b9, and "b7" matches. Spaces at the very
        // start or end of the whole string stay on the first or last id.
        return Arrays.asList(sessionUtility.getMembershipCourseIds().split("\\s*,\\s*")).contains(bookId);
    }

    /**
     * Reads the bookId field directly and opens details for the first matching row; an unknown id
     * does nothing.
     */
    public void showCourseDetails(String bookId) {
        for (int i = 0; i < this.courses.size(); i++) {
            if (((BookEntity) this.courses.get(i)).bookId.equals(bookId)) {
                listener.onCourseDetails((BookEntity) this.courses.get(i));
                break;
            }
        }
    }

    /**
     * The row is marked "downloading" and redrawn, and the picked tree URI is saved as the
     * "sdcard" course path before the background import starts. The task's result later moves the
     * row to "remove" or back to "download".
     */
    public void importFromSdcard(Uri treeUri, String bookId) {
        setDownloadStatus(bookId, "downloading");
        notifyDataSetChanged();
        sessionUtility.saveCoursePath(treeUri.toString(),"sdcard");
        importCourseFromSdcard(bookId, treeUri);
    }

    public void showActivationAlert() {
        new AlertDialog.Builder(context).setMessage(applicationLevel.getLocalizedString(StringRes.show_course_activation_alert_message, "show_course_activation_alert_message")).setCancelable(false).setPositiveButton(applicationLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, which) -> dialog.dismiss()).show();
    }

    public void showDownloadError() {
        // The message is formatted with the per-course download limit and the support address.
        AppUtils.showAlert(context, applicationLevel.getLocalizedString(R.string.download_error, "download_error"), applicationLevel.getFormattedLocalizedString(R.string.course_not_downloadable_alert, "course_not_downloadable_alert",sessionUtility.getString("downloadsPerCourse"),supportEmailBcc));
    }

    /**
     * Stores the given list reference as is and redraws every row.
     */
    public void setCourses(ArrayList courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    /** A course is on the device when its row has status "remove" (see onCourseRemoved). */
    public boolean isCourseDownloaded(String bookId) {
        for (Object course : courses) {
            BookEntity book = (BookEntity) course;
            if (book.getBookId().equals(bookId)) {
                return "remove".equals(book.getDonloadStatus());
            }
        }
        return false;
    }

    public void showNoInternetMessage() {
        Toast.makeText(context, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty view instead of throwing.
        if (this.courses != null) {
            return this.courses.size();
        }
        return 0;
    }

    /**
     * The id equals the row position, so it follows the position, not the course.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Casts both the holder and the item: every holder comes from onCreateViewHolder, and every
     * list element must be a BookEntity.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CourseViewHolder) holder).bind((BookEntity) this.courses.get(position), position);
    }

    /**
     * Every row uses one layout and one holder type; viewType is ignored.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.my_course_item_new, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Callbacks to the host screen. The positions passed are the bound row positions carried in
     * the overflow icon's tag.
     */
    public interface CourseActionListener {
        void onCourseOpen(BookEntity data);

        void onCourseDetails(BookEntity data);

        void onCourseArchive(String bookId, int position);

        void onCourseUnarchive(String bookId, int position);

        void onCertificateDownload(String bookId, int position);
    }

    /**
     * Holds a row's views, looked up once per inflated layout. Because RecyclerView reuses
     * holders, bind must reset every view it changes for each course.
     */
    private class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView authorText;
        TextView validityText;
        LinearLayoutCompat validityContainer;
        TextView genericText;
        ImageView archiveIcon;
        ImageView validityIcon;
        private final LinearProgressIndicator progressBar;
        private final Chip genericChip;
        ImageView thumbnail;
        private final AppCompatTextView paymentDurationText;
        private final AppCompatTextView payNowText;
        private final MaterialCardView installmentCard;
        private final LinearLayoutCompat membershipLayout;
        private final AppCompatTextView includedInMembershipText;

        public CourseViewHolder(View v) {
            super(v);
            paymentDurationText = v.findViewById(IdRes.txt_payment_duration);
            payNowText = v.findViewById(IdRes.txt_pay_now);
            installmentCard = v.findViewById(IdRes.card_installment_payment);
            titleText = v.findViewById(IdRes.course_item_title);
            authorText = v.findViewById(IdRes.course_item_author);
            validityText = v.findViewById(IdRes.txt_validity);
            validityContainer = v.findViewById(IdRes.validity_container);
            genericText = v.findViewById(IdRes.txt_generic);
            archiveIcon = v.findViewById(IdRes.archive_course_icon);
            validityIcon = v.findViewById(IdRes.validity_icon);
            genericChip = v.findViewById(IdRes.generic_chip);
            thumbnail = v.findViewById(IdRes.course_item_thumbnail);
            progressBar = v.findViewById(IdRes.course_progress_bar);
            membershipLayout = v.findViewById(IdRes.membership_layout);
            includedInMembershipText = v.findViewById(IdRes.tv_included_in_membership);
            // The membership label is set once here because it does not depend on the course.
            includedInMembershipText.setText(applicationLevel.getLocalizedString(StringRes.included_in_membership, "included_in_membership"));
        }

        /**
         * Both installment handlers start the course web intent with the course's web id, a
         * part-payment flag and the installment plan id; bind attaches one or the other depending
         * on how many days remain.
         */
        private void payLockedInstallment(BookEntity book, View view) {
            Intent intent = AppUtils.getCourseWebIntent(context);
            intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
            intent.putExtra("IS_ACTION_PART_PAYMENT", true);
            intent.putExtra("INSTALLMENT_PAYMENT_PLAN_ID", book.getInstalmentPlanId());
            context.startActivity(intent);
        }

        private void payDueInstallment(BookEntity book, View view) {
            Intent intent = AppUtils.getCourseWebIntent(context);
            intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
            intent.putExtra("IS_ACTION_PART_PAYMENT", true);
            intent.putExtra("INSTALLMENT_PAYMENT_PLAN_ID", book.getInstalmentPlanId());
            context.startActivity(intent);
        }

        private void onCourseClick(BookEntity book, View view) {
            listener.onCourseDetails(book);
        }

        /**
         * Checks run in order: details and certificate match by item id first; in unarchive mode
         * any other item unarchives; otherwise the remove item archives and any remaining item
         * asks to delete the course from the device. Returning false reports the click as not
         * handled by this listener.
         */
        private boolean onMenuItemClick(BookEntity book, int position, MenuItem item) {
            if (item.getItemId() == IdRes.view_details) {
                listener.onCourseDetails(book);
            } else if (item.getItemId() == IdRes.download_certificate) {
                listener.onCertificateDownload(book.getBookId(), position);
            } else if (unarchiveMode) {
                listener.onCourseUnarchive(book.getBookId(), position);
            } else if (item.getItemId() == IdRes.menu_remove_item) {
                listener.onCourseArchive(book.getBookId(), position);
            } else {
                confirmDeleteCourse(book);
            }
            return false;
        }

        /**
         * The overflow icon is disabled while the popup is built and re-enabled once it is shown.
         * The row position comes from the tag set in bind. The click listener is attached after
         * show, which still takes effect because clicks arrive later.
         */
        private void showOverflowMenu(BookEntity book, View view) {
            archiveIcon.setEnabled(false);
            int position = (int) view.getTag();
            PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = popup.getMenuInflater();
            // Archive mode: the archive item is hidden, and delete is shown only for downloadable
            // types whose row status is "remove".
            if (archiveMode) {
                inflater.inflate(MenuRes.overflow_menu_archive, popup.getMenu());
                popup.getMenu().findItem(IdRes.view_details).setTitle(applicationLevel.getLocalizedString(StringRes.view_details, "view_details"));
                popup.getMenu().findItem(IdRes.download_certificate).setVisible(book.isCertificate());
                popup.getMenu().findItem(IdRes.menu_remove_item).setVisible(false);
                popup.getMenu().findItem(IdRes.menu_remove_course).setTitle(applicationLevel.getLocalizedString(StringRes.delete_course_label, "delete_course_label"));
                popup.getMenu().findItem(IdRes.download_certificate).setTitle(applicationLevel.getLocalizedString(StringRes.download_certificate, "download_certificate"));
                if (AppUtils.isNonDownloadableCourseType(book.getCourseType())) {
                    popup.getMenu().findItem(IdRes.menu_remove_course).setVisible(false);
                } else {
                    popup.getMenu().findItem(IdRes.menu_remove_course).setVisible(book.getDonloadStatus().equalsIgnoreCase("remove"));
                }
            } else if (unarchiveMode) {
                inflater.inflate(MenuRes.overflow_menu_unarchive, popup.getMenu());
                popup.getMenu().findItem(IdRes.menu_remove_course).setVisible(false);
                popup.getMenu().findItem(IdRes.view_details).setTitle(applicationLevel.getLocalizedString(StringRes.view_details, "view_details"));
                popup.getMenu().findItem(IdRes.menu_remove_item).setTitle(applicationLevel.getLocalizedString(StringRes.unhide, "unhide"));
                popup.getMenu().findItem(IdRes.download_certificate).setTitle(applicationLevel.getLocalizedString(StringRes.download_certificate, "download_certificate"));
                popup.getMenu().findItem(IdRes.download_certificate).setVisible(book.isCertificate());
            } else {
                inflater.inflate(MenuRes.overflow_menu_archive, popup.getMenu());
                popup.getMenu().findItem(IdRes.view_details).setTitle(applicationLevel.getLocalizedString(StringRes.view_details, "view_details"));
                popup.getMenu().findItem(IdRes.download_certificate).setVisible(book.isCertificate());
                popup.getMenu().findItem(IdRes.menu_remove_item).setTitle(applicationLevel.getLocalizedString(StringRes.add_to_archive, "add_to_archive"));
                popup.getMenu().findItem(IdRes.menu_remove_course).setTitle(applicationLevel.getLocalizedString(StringRes.delete_course_label, "delete_course_label"));
                popup.getMenu().findItem(IdRes.download_certificate).setTitle(applicationLevel.getLocalizedString(StringRes.download_certificate, "download_certificate"));
                if (AppUtils.isNonDownloadableCourseType(book.getCourseType())) {
                    popup.getMenu().findItem(IdRes.menu_remove_course).setVisible(false);
                } else {
                    if (book.getDonloadStatus().equalsIgnoreCase("remove")) {
                        popup.getMenu().findItem(IdRes.menu_remove_course).setVisible(true);
                        if (!archiveSupported) {
                            popup.getMenu().findItem(IdRes.menu_remove_item).setVisible(false);
                        }
                    } else {
                        popup.getMenu().findItem(IdRes.menu_remove_course).setVisible(false);
                    }
                }
            }
            popup.show();
            archiveIcon.setEnabled(true);
            popup.setOnMenuItemClickListener(item -> onMenuItemClick(book, position, item));
        }

        /**
         * Each call overwrites the state a recycled holder kept from its previous course. Several
         * steps touch the same views, such as archive icon visibility and genericText, and the
         * last step that applies wins.
         */
        public void bind(BookEntity book, int position) {
            titleText.setText(book.getTitle());
            if (book.getPublisher().isEmpty()) {
                authorText.setVisibility(View.GONE);
            } else {
                authorText.setText(applicationLevel.getFormattedLocalizedString(StringRes.instructor_label, "instructor_label", book.getPublisher()));
                authorText.setVisibility(View.VISIBLE);
            }
            validityText.setText(book.getSubject());
            // The validity row shows only when there is subject text and the course allows it.
            if (book.getSubject().isEmpty() || !book.isShowValidity()) {
                validityContainer.setVisibility(View.GONE);
            } else {
                validityContainer.setVisibility(View.VISIBLE);
                validityIcon.setImageResource(DrawableRes.ic_clock_outline);
            }
            // In archive mode the overflow icon is hidden but keeps its space, unless the course
            // has a certificate.
            if (archiveMode && !book.isCertificate())
                archiveIcon.setVisibility(View.INVISIBLE);
            else
                archiveIcon.setVisibility(View.VISIBLE);
            // The position travels with the icon so showOverflowMenu can pass it to the listener.
            archiveIcon.setTag(position);

            // The installment banner depends on the days left until the due time. At 0 or fewer
            // days it shows a red locked banner with a pay action. From 1 to 5 days it shows a
            // yellow reminder, e.g. 1 gives "Payment due in 1 day" and 3 gives "Payment due in 3
            // days". Above 5 it is hidden. A non-positive due time also hides it.
            if (book.getInstalmentValidTill() > 0) {
                // Cleared first so a recycled row cannot keep a previous course's pay handler when
                // the banner ends up hidden.
                payNowText.setOnClickListener(null);
                long pendingDays = AppUtils.getRemainingDays(book.getInstalmentValidTill()).intValue();
                Log.d("MyCourseListAdapter", "bind installment pending days: " + pendingDays);
                if (pendingDays <= 0) {
                    installmentCard.setVisibility(View.VISIBLE);
                    installmentCard.setVisibility(View.VISIBLE);
                    installmentCard.setCardBackgroundColor(context.getColor(ColorRes.red));
                    paymentDurationText.setText(applicationLevel.getLocalizedString(StringRes.locked_due_to_delayed_payment, "locked_due_to_delayed_payment"));
                    paymentDurationText.setTextColor(context.getColor(ColorRes.white));
                    AppUtils.setDrawableTint(paymentDurationText, ColorRes.white);
                    payNowText.setTextColor(context.getColor(ColorRes.white));
                    AppUtils.setDrawableTint(payNowText, ColorRes.white);
                    payNowText.setOnClickListener(view -> payLockedInstallment(book, view));
                } else if (pendingDays <= 5) {
                    installmentCard.setVisibility(View.VISIBLE);
                    installmentCard.setCardBackgroundColor(context.getColor(ColorRes.yellow_dark));
                    // Singular "day" is used only for exactly 1.
                    if (pendingDays == 1) {
                        paymentDurationText.setText("Payment due in " + pendingDays + " day");
                    } else {
                        paymentDurationText.setText("Payment due in " + pendingDays + " days");
                    }
                    paymentDurationText.setTextColor(context.getColor(ColorRes.grey_dark));
                    AppUtils.setDrawableTint(paymentDurationText, ColorRes.grey_dark);
                    payNowText.setTextColor(context.getColor(ColorRes.grey_darker));
                    AppUtils.setDrawableTint(payNowText, ColorRes.grey_darker);
                    payNowText.setOnClickListener(view -> payDueInstallment(book, view));
                } else {
                    installmentCard.setVisibility(View.GONE);
                }
            } else {
                installmentCard.setVisibility(View.GONE);
            }

            // Archive mode hides the banner whatever the installment state.
            if (archiveMode) {
                installmentCard.setVisibility(View.GONE);
            }

            // Expired courses get the expired icon and no chip. Otherwise any live test or live
            // class shows the live chip with the clock icon.
            if (book.isExpired()) {
                validityIcon.setImageResource(DrawableRes.ic_expired);
                genericChip.setVisibility(View.GONE);
            } else if (book.getLiveTestCount() > 0 || book.getLiveClassCount() > 0) {
                genericChip.setText(liveLabel);
                genericChip.setVisibility(View.VISIBLE);
                validityIcon.setImageResource(DrawableRes.ic_clock_outline);
            } else {
                genericChip.setVisibility(View.GONE);
                validityIcon.setImageResource(DrawableRes.ic_clock_outline);
            }

            // change membership layout visibility
            if (book.isAvailableForMembership() && sessionUtility.isMembershipActive()) {
                membershipLayout.setVisibility(View.VISIBLE);
            } else if (book.isAvailableForMembership() && sessionUtility.isMembershipEnabled()) {
                membershipLayout.setVisibility(View.VISIBLE);
            } else {
                membershipLayout.setVisibility(View.GONE);
            }
            AppUtils.loadImage(thumbnail, book.getThumbnailUrl());
            // Packages show their course count with a package icon instead of a progress bar, and
            // a count of 0 leaves the text empty. Every other type shows progress and hides the
            // text.
            if (book.getCourseType().equalsIgnoreCase("package")) {
                if (book.getCoursesCountPackage() > 0) {
                    genericText.setText(String.valueOf(book.getCoursesCountPackage()));
                } else {
                    genericText.setText("");
                }
                genericText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_package_item, 0, 0, 0);
                genericText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(book.getCourseProgress());
                progressBar.setVisibility(View.VISIBLE);
                genericText.setVisibility(View.GONE);
            }
            // The download-state icon applies only outside unarchive mode and only to downloadable
            // types, and it overwrites the package text set above. "download" and "downloading"
            // both show the import icon; "remove" shows the remove icon and forces the overflow
            // icon visible, even in archive mode.
            if (!(unarchiveMode || AppUtils.isNonDownloadableCourseType(book.getCourseType()))) {
                if (book.getDonloadStatus().equalsIgnoreCase("download") || book.getDonloadStatus().equalsIgnoreCase("downloading")) {
                    genericText.setText("");
                    genericText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_import_course, 0, 0, 0);
                    genericText.setVisibility(View.VISIBLE);
                    if (!archiveSupported)
                        archiveIcon.setVisibility(View.INVISIBLE);
                } else if (book.getDonloadStatus().equalsIgnoreCase("remove")) {
                    genericText.setText("");
                    genericText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_remove_course, 0, 0, 0);
                    genericText.setVisibility(View.VISIBLE);
                    archiveIcon.setVisibility(View.VISIBLE);
                }
            } else if (!archiveSupported)
                archiveIcon.setVisibility(View.INVISIBLE);
            // Handlers are reattached on every bind so they capture this row's current course.
            itemView.setOnClickListener(view -> onCourseClick(book, view));
            archiveIcon.setOnClickListener(view -> showOverflowMenu(book, view));
        }
    }
}
