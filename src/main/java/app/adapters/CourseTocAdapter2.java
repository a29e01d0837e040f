/*
 * Drives an expandable course table of contents in a RecyclerView: top-level CourseTocParent rows,
 * each with optional CourseTocItem children, are bound by ParentViewHolder and ChildViewHolder,
 * which show titles, badges, lock icons and download state and route taps. Title taps reach
 * CourseTocListener.openCourseItem with a "first", "last" or empty position tag. Download-icon
 * taps go to handleItemAction, which starts, cancels or deletes a download according to the item's
 * status string. Starts pass through VideoDownloadTask or PdfDownloadTask to startDownload, which
 * launches DownloadService. Status strings given to updateDownloadStatus rewrite items in the
 * shared parents list and notify the adapter.
 */
package app.adapters;

import com.galridex.reader.R;
import api.ApiClient;
import api.ApiResponse;

import app.meeting.fetch.Fetcher;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.model.Parent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.fragments.DownloadConfirmationBottomSheet;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppConstants;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.CourseStorage;
import com.galridex.reader.utility.SessionUtility;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTocAdapter2 extends ExpandableRecyclerAdapter {

    /**
     * Set to true only by the offline constructor. When true, rows whose ids are missing from
     * downloadedIds show a lock, completion ticks are hidden and download-icon taps are ignored.
     */
    private boolean offlineMode = false;
    private final CourseTocListener listener;
    private final LayoutInflater inflater;
    /**
     * The same list passed to super(parents). Status updates change items inside it in place and
     * then notify by index, so its order must match the adapter's parent order.
     */
    private final List parents;
    /**
     * Assigned only by the offline constructor and left null by the other one. isDownloaded reads
     * it, and every call to isDownloaded sits behind an offlineMode check.
     */
    private ArrayList downloadedIds;
    private final Context context;
    private final String courseId;
    private final SessionUtility session;
    private final ApplicationLevel appLevel;
    /**
     * Shared by both holder types. A child title tap or any download-icon tap within 1000 ms of
     * the last accepted one is dropped, even when it lands on a different row.
     */
    private long lastClickTime = 0;
    /**
     * When false, updateDownloadIcon hides the download container whatever the state. The offline
     * constructor always sets it false.
     */
    private final boolean downloadEnabled;
    /**
     * Read from the session config key supportEmailBCC, falling back to
     * AppConstants.DEFAULT_SUPPORT_EMAIL when that value is empty.
     */
    private String supportEmail;
    /**
     * When true, parents.get(1) instead of parents.get(0) counts as the first entry for position
     * tagging, so the list then needs at least two parents.
     */
    private boolean useSecondParent;

    /**
     * Armed by requestScrollToItem. The next DOWNLOADED update for an item the listener reports as
     * available opens that item and clears the flag. A download refused because another is active
     * also clears it.
     */
    private boolean scrollPending = false;

    /**
     * Callbacks into the host: progress display, opening items with a position tag, permission
     * requests, the download-variant picker, and queries about item availability and discussion.
     */
    public interface CourseTocListener {
        void showDownloadVariants(String id, String title, String type, String variants);

        void openCourseItem(CourseTocItem courseTocItem, String position);

        void hideProgress();

        void showProgress(String msg);

        boolean isItemAvailable(String itemId);

        void requestPermissions(String permissions[]);

        boolean isDiscussionAllowed();
    }

    /**
     * Offline constructor. It forces offlineMode on and downloads off, keeps the ids of downloaded
     * items for the lock display, and leaves useSecondParent false.
     */
    public CourseTocAdapter2(Context context, String courseId, List parents, CourseTocListener listener, ArrayList downloadedIds) {
        super(parents);
        inflater = LayoutInflater.from(context);
        this.parents = parents;
        this.context = context;
        this.listener = listener;
        this.downloadedIds = downloadedIds;
        this.courseId = courseId;
        this.offlineMode = true;
        this.downloadEnabled = false;
        session = SessionUtility.getInstance(context);
        appLevel = ApplicationLevel.getInstance();
        supportEmail = session.getConfigString("supportEmailBCC");
        if (supportEmail.isEmpty())
            supportEmail = AppConstants.DEFAULT_SUPPORT_EMAIL;
    }

    /**
     * Online constructor. isCPBatchCourse decides whether download controls can show, and
     * multiparentlist picks which parent counts as first. offlineMode stays false and
     * downloadedIds stays null.
     */
    public CourseTocAdapter2(Context context, String courseId, List parents, CourseTocListener listener, boolean isCPBatchCourse, boolean multiparentlist) {
        super(parents);
        inflater = LayoutInflater.from(context);
        this.parents = parents;
        this.context = context;
        this.listener = listener;
        this.downloadEnabled = isCPBatchCourse;
        this.courseId = courseId;
        session = SessionUtility.getInstance(context);
        appLevel = ApplicationLevel.getInstance();
        supportEmail = session.getConfigString("supportEmailBCC");
        if (supportEmail.isEmpty())
            supportEmail = AppConstants.DEFAULT_SUPPORT_EMAIL;
        useSecondParent = multiparentlist;
    }

    /**
     * Delegates to ChildViewHolder.bind. Neither position is used.
     */
    public void bindChildItem(final ChildViewHolder childViewHolder, int parentPosition, int childPosition, CourseTocItem courseTocItem) {
        childViewHolder.bind(courseTocItem);
    }

    /**
     * The library hands over its generic holder and parent types. The casts hold because
     * onCreateParentViewHolder and onCreateChildViewHolder return only this adapter's holder
     * classes.
     */
    @Override
    public void onBindParentViewHolder(com.bignerdranch.expandablerecyclerview.ParentViewHolder holder, int position, Parent parent) {
        bindParentItem((ParentViewHolder) holder, position, (CourseTocParent) parent);
    }

    @Override
    public void onBindChildViewHolder(com.bignerdranch.expandablerecyclerview.ChildViewHolder holder, int parentPosition, int childPosition, Object child) {
        bindChildItem((ChildViewHolder) holder, parentPosition, childPosition, (CourseTocItem) child);
    }

    /**
     * Selection comes from highlightedParent and is set again on every bind, because a recycled
     * holder may still carry another row's selected state.
     */
    public void bindParentItem(final ParentViewHolder parentViewHolder, int parentPosition, CourseTocParent parent) {
        parentViewHolder.itemView.setSelected(parentPosition == highlightedParent);
        parentViewHolder.bind(parent, parentPosition);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.course_toc_item_child, childViewGroup, false);
        return new ChildViewHolder(itemView);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.course_toc_item_parent, parentViewGroup, false);
        return new ParentViewHolder(itemView);
    }

    /**
     * Rotates the arrow from 180 to 360 degrees about its centre over 300 ms. setFillAfter keeps
     * the end angle once the animation finishes. Called just before a row collapses.
     */
    private void animateExpand(ImageView view) {
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        view.setAnimation(rotate);
    }

    /**
     * The reverse turn, 360 back to 180 degrees over 300 ms. Called just before a row expands.
     */
    private void animateCollapse(ImageView view) {
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        view.setAnimation(rotate);
    }

    /**
     * Same 360-to-180 turn as animateCollapse, but lasting 10 ms. bind applies it only to rows
     * whose holder reports isExpanded().
     */
    private void animateCollapseInstant(ImageView view) {
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(10);
        rotate.setFillAfter(true);
        view.setAnimation(rotate);
    }

    /**
     * For a parent with children, returns true only when itemId equals the id of its last child.
     * For a childless parent, returns true when itemId equals the parent's own item. Callers pass
     * the final parent of the list, so this spots the very last entry. Example: the final parent
     * has children a, b, c, so "c" gives true and "b" gives false.
     */
    private boolean isLastItem(CourseTocParent parent, String itemId) {
        if (parent.getChildList().size() > 0) {
            List<CourseTocItem> items = parent.getChildList();
            if (items.get(items.size() - 1).getId().equals(itemId))
                return true;
        } else if (parent.getItem().getId().equals(itemId))
            return true;
        return false;
    }

    /**
     * Background task that tells the server the course is no longer downloaded on this device. It
     * posts deviceId and studentUserId to the course's offline remove path, and on HTTP 200 keeps
     * the returned downloadedCourses array and deletes local files. The progress dialog opens
     * before the work starts and closes in onPostExecute.
     */
    private void removeDownload(final String itemId) {
        new AsyncTask<Void, Void, String>() {
            String downloadedCourses = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.showProgress(appLevel.getLocalizedString(R.string.removing_item_please_wait, "removing_item_please_wait"));
            }

            @Override
            protected String doInBackground(Void... params) {
                // Starts with AppUtils.DEFAULT_RESPONSE_CODE, so when the post throws, the status
                // check below fails and the task returns "false".
                ApiResponse downloadResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", AppUtils.getDeviceId(context));
                map.put("studentUserId", appLevel.getUserId());
                try {
                    downloadResponse = ApiClient.post("/offline/courses/" + courseId + "/remove", map);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (downloadResponse.getStatusCode() == 200) {
                    try {
                        JSONObject json = new JSONObject(downloadResponse.getBody());
                        downloadedCourses = json.getJSONArray("downloadedCourses").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // deleteItemFiles receives courseId here, so the path removed is
                    // storageRoot/userId/courseId, the whole course folder.
                    if (deleteItemFiles(courseId))
                        return "true";
                }
                return "false";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The downloadedCourses copy is saved only when the call and the deletion both
                // succeeded and the array text is non-empty. The session's course downloads are
                // cleared and the row is reset to NONE whatever the result.
                listener.hideProgress();
                if (s.equals("true")) {
                    if (!downloadedCourses.isEmpty())
                        session.saveDownloadedCourses(downloadedCourses);
                }
                session.removeCourseDownloads(courseId);
                deleteItem(itemId);
            }
        }.execute(null, null, null);

    }

    /**
     * Path is storageRoot/userId/itemId. A directory is removed recursively with
     * FileUtils.deleteDirectory; a plain file is removed with File.delete, whose result is not
     * checked. Returns false when nothing exists at the path or the recursive delete throws.
     */
    private boolean deleteLocalItem(String itemId) {
        String mediaRoot = CourseStorage.getStorageRoot(context);
        String itemPath = mediaRoot + "/" + ApplicationLevel.getInstance().getUserId() + "/" + itemId;
        File itemFile = new File(itemPath);
        if (itemFile.exists()) {
            if (itemFile.isDirectory())
                try {
                    FileUtils.deleteDirectory(itemFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            else
                itemFile.delete();
            return true;
        }
        return false;
    }

    /**
     * Linear search: each parent's own item is checked before its children, so a parent id wins
     * over a child with the same id. Returns null for an empty list or no match. Ids are compared
     * with case-sensitive equals.
     */
    private CourseTocItem findItem(String itemId) {
        if (parents.size() == 0)
            return null;
        Iterator<CourseTocParent> itemIterator = parents.iterator();
        while (itemIterator.hasNext()) {
            CourseTocParent parent = itemIterator.next();
            if (parent.getItem().getId().equals(itemId))
                return parent.getItem();
            else if (parent.getChildList().size() > 0) {
                Iterator<CourseTocItem> subItemsIterator = parent.getChildList().iterator();
                while (subItemsIterator.hasNext()) {
                    CourseTocItem subItem = subItemsIterator.next();
                    if (subItem.getId().equals(itemId))
                        return subItem;
                }
            }
        }
        return null;
    }

    /**
     * Allows a download while the session's download count for the course is below the configured
     * downloadsPerCourse. At or above the limit it is allowed only if the course is already
     * recorded for this device. Example: limit 2, count 2, device not recorded, so the result is
     * false and the info dialog is shown. A non-numeric config value makes parseInt throw.
     */
    private boolean canDownloadMore(String courseId) {
        int max_limit = Integer.parseInt(session.getConfigString("downloadsPerCourse"));
        if (session.getDownloadCount(courseId) < max_limit)
            return true;
        return session.isDownloadedOnDevice(courseId, AppUtils.getDeviceId(context));
    }

    /**
     * Reports the course folder as empty when it is missing or holds only plain files. Any
     * subdirectory makes it non-empty. A null or empty courseId returns false, so the delete path
     * then resets only the item.
     */
    private boolean isCourseDirEmpty() {
        if (courseId == null || courseId.isEmpty())
            return false;
        String mediaRoot = CourseStorage.getStorageRoot(context);
        String coursePath = mediaRoot + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId;
        File courseDir = new File(coursePath);
        if (courseDir.isDirectory()) {
            File[] files = courseDir.listFiles();
            for (File file : files) {
                if (file.isDirectory())
                    return false;
            }
        }
        return true;
    }

    /**
     * Reached only in offline mode, which is the only mode where downloadedIds was supplied.
     */
    private boolean isDownloaded(String itemId) {
        return downloadedIds.contains(itemId);
    }

    /**
     * Clears the stored download entry and the recorded video entry, sets the row to NONE through
     * updateDownloadStatus, where progress -1 becomes 0, and shows a success toast. A null or
     * empty id returns before anything changes.
     */
    private void deleteItem(String itemId) {
        if (itemId == null || itemId.isEmpty())
            return;
        CourseStorage.removeDownloadEntry(session, courseId, itemId);
        session.deleteRecording(itemId);
        updateDownloadStatus(itemId, "NONE", -1);
        Toast.makeText(context, appLevel.getLocalizedString(R.string.delete_success_message, "delete_success_message"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards the id unchanged to deleteLocalItem, so the path it deletes depends on what the
     * caller passes.
     */
    private boolean deleteItemFiles(String itemId) {
        return deleteLocalItem(itemId);
    }

    /**
     * msg is not used. Every caller gets the same generic "something went wrong" toast.
     */
    private void showError(String msg) {
        Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Branches on the item's status string. NONE starts a download, the four in-progress states
     * offer cancellation, and DOWNLOADED offers deletion. Any other value does nothing. The
     * context must be an AppCompatActivity, because the bottom sheets are shown through its
     * fragment manager.
     */
    public void handleItemAction(final CourseTocItem item) {
        switch (item.getDownloadStatus()) {
            case "NONE":
                // Initiate download
                if (!canDownloadMore(courseId)) {
                    showInfoDialog();
                    return;
                }
                // Only one download may run at a time. Clearing scrollPending here stops a later
                // completion from opening an item the user did not get to download.
                if (CourseStorage.hasActiveDownloads(session)) {
                    if (scrollPending)
                        scrollPending = false;
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.download_in_progress_alert, "download_in_progress_alert"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Network is checked first, then storage permission. Without the permission, only
                // the host's request is made; nothing is queued, so the tap has to be repeated
                // after the permission is granted.
                if (AppUtils.isNetworkAvailable(context)) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (AppUtils.hasPermissions(context, perms)) {
                        // PDFs are marked DOWNLOADING here, before their task runs. Videos get the
                        // same mark in VideoDownloadTask.onPreExecute. Both tasks run on
                        // THREAD_POOL_EXECUTOR rather than the serial default, so they are not
                        // held up behind other AsyncTasks.
                        if (item.getType().equalsIgnoreCase("pdf")) {
                            updateDownloadStatus(item.getId(), "DOWNLOADING", 0);
                            new PdfDownloadTask(item.getId(), item.getTitle()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                            new VideoDownloadTask(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else
                        listener.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
                break;
            case "DOWNLOADING":
            case "QUEUED":
            case "PROCESSING":
            case "PAUSED":
                // Ask before cancelling the pending or running download
                final DownloadConfirmationBottomSheet confirmSheet = new DownloadConfirmationBottomSheet();
                // Cancel sheet, configured with flags false, false. Only onConfirm acts; onDelete
                // is empty.
                confirmSheet.configure(false, false, new DownloadConfirmationBottomSheet.DownloadConfirmationListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            Fetcher fetch = Fetcher.Companion.getInstance();
                            // -1 means no download request is stored for the item. Nothing is
                            // removed and the row keeps its status. Any exception from Fetcher is
                            // printed and swallowed.
                            int requestId = CourseStorage.getRequestId(session, courseId, item.getId());
                            if (requestId != -1) {
                                fetch.remove(requestId);
                                deleteItem(item.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDelete() {
                    }
                });
                confirmSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), confirmSheet.getTag());
                break;
            case "DOWNLOADED":
                // Delete the downloaded item
                if (!AppUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.delete_course_network_alert, "delete_course_network_alert"), Toast.LENGTH_LONG).show();
                    return;
                }
                final DownloadConfirmationBottomSheet deleteSheet = new DownloadConfirmationBottomSheet();
                deleteSheet.configure(true, false, new DownloadConfirmationBottomSheet.DownloadConfirmationListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDelete() {
                        // Item files go first. If no subdirectory remains in the course folder,
                        // removeDownload tells the server and clears the course; otherwise only
                        // this item's local records are reset.
                        CourseStorage.deleteCourseFiles(courseId, item.getId(), context);
                        if (isCourseDirEmpty())
                            removeDownload(item.getId());
                        else
                            deleteItem(item.getId());
                    }
                });
                deleteSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), deleteSheet.getTag());
                break;
        }
    }

    /**
     * Maps incoming status strings onto the display states. DELETED and CANCELLED become NONE with
     * a cancel toast. FAILED, ERROR, REMOVED and PROCESSING_ERROR become NONE with the generic
     * error toast. Unlisted strings are ignored. Progress is passed through only for DOWNLOADING
     * and QUEUED; the other cases send -1, which resets progress to 0.
     */
    public void updateDownloadStatus(String itemId, String status, int progress) {
        switch (status) {
            case "DOWNLOADING":
                updateItemStatus(itemId, "DOWNLOADING", progress);
                break;
            case "QUEUED":
                updateItemStatus(itemId, "QUEUED", progress);
                break;
            case "PROCESSING":
                updateItemStatus(itemId, "PROCESSING", -1);
                break;
            case "DELETED":
            case "CANCELLED":
                updateItemStatus(itemId, "NONE", -1);
                Toast.makeText(context, appLevel.getLocalizedString(R.string.download_cancelled, "download_cancelled"), Toast.LENGTH_SHORT).show();
                break;
            case "FAILED":
            case "ERROR":
            case "REMOVED":
            case "PROCESSING_ERROR":
                updateItemStatus(itemId, "NONE", -1);
                showError(status);
                break;
            case "DOWNLOADED":
                updateItemStatus(itemId, "DOWNLOADED", -1);
                // Auto-open after a requested download. The tag follows the rule used for title
                // taps: "first" when the id matches the first entry, "last" when it is the last
                // entry of the final parent, otherwise empty. A match on a parent's own item also
                // goes through findItem in the latter two cases.
                if (scrollPending && listener != null) {
                    if (listener.isItemAvailable(itemId)) {
                        scrollPending = false;
                        CourseTocParent firstItem;
                        if (useSecondParent)
                            firstItem = (CourseTocParent) parents.get(1);
                        else
                            firstItem = (CourseTocParent) parents.get(0);
                        if (firstItem.getItem().getId().equalsIgnoreCase(itemId)) {
                            listener.openCourseItem(firstItem.getItem(), "first");
                        } else if (isLastItem((CourseTocParent) parents.get(parents.size() - 1), itemId)) {
                            CourseTocItem lastChild = findItem(itemId);
                            if (lastChild != null)
                                listener.openCourseItem(lastChild, "last");
                        } else {
                            CourseTocItem mItem = findItem(itemId);
                            if (mItem != null)
                                listener.openCourseItem(mItem, "");
                        }
                    }
                }
                break;
            case "NONE":
                updateItemStatus(itemId, "NONE", -1);
                break;
        }
    }


    /**
     * Finds the item by case-insensitive id and sets its status. Progress 45 is stored as 45, -1
     * resets it to 0, and 0 or any other value leaves it unchanged. A child match notifies only
     * that child; a parent match calls notifyParentDataSetChanged(true), which rebinds all
     * parents; no match notifies nothing.
     */
    private void updateItemStatus(String itemId, String status, int progress) {
        boolean found = false;
        int parentIndex = -1;
        int childIndex = -1;
        for (parentIndex = 0; parentIndex < parents.size(); parentIndex++) {
            CourseTocParent parentItem = (CourseTocParent) parents.get(parentIndex);
            CourseTocItem item = parentItem.getItem();
            if (item.getId().equalsIgnoreCase(itemId)) {
                found = true;
                item.setDownloadStatus(status);
                if (progress > 0)
                    item.setDownloadProgress(progress);
                else if (progress == -1)
                    item.setDownloadProgress(0);
                break;
            } else if (parentItem.getChildList().size() > 0) {
                List<CourseTocItem> subItems = parentItem.getChildList();
                for (int subIndex = 0; subIndex < subItems.size(); subIndex++) {
                    item = subItems.get(subIndex);
                    if (item.getId().equalsIgnoreCase(itemId)) {
                        found = true;
                        childIndex = subIndex;
                        item.setDownloadStatus(status);
                        if (progress > 0)
                            item.setDownloadProgress(progress);
                        else if (progress == -1)
                            item.setDownloadProgress(0);
                        break;
                    }
                }
            }
            if (found)
                break;
        }
        // When no item matches, the loop leaves parentIndex at parents.size(), so it is set back
        // to -1 here to skip notification.
        if (!found || parentIndex < 0) parentIndex = -1;
        if (parentIndex >= 0 && childIndex >= 0)
            notifyChildChanged(parentIndex, childIndex);
        else if (parentIndex >= 0)
            notifyParentDataSetChanged(true);
    }

    /**
     * Sets the icon, its size and the progress ring from the state. NONE and DOWNLOADED show a
     * static 30 dp icon with the ring hidden and zeroed. DOWNLOADING shows a 10 dp stop icon and a
     * determinate ring out of 100.
     */
    private void updateDownloadIcon(String state, int progress, ImageView downloadIcon, CircularProgressBar progressBar, FrameLayout downloadLayout) {
        if (state.equalsIgnoreCase("NONE")) {
            downloadIcon.setImageResource(R.drawable.ic_download_new);
            setIconSize(30, downloadIcon);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressBar.setIndeterminateMode(false);
        } else if (state.equalsIgnoreCase("DOWNLOADING")) {
            downloadIcon.setImageResource(R.drawable.ic_stop_download);
            setIconSize(10, downloadIcon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            progressBar.setProgressMax(100);
            progressBar.setIndeterminateMode(false);
        } else if (state.equalsIgnoreCase("DOWNLOADED")) {
            downloadIcon.setImageResource(R.drawable.ic_downloaded_new);
            setIconSize(30, downloadIcon);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressBar.setIndeterminateMode(false);
        } else if (state.equalsIgnoreCase("QUEUED") || state.equalsIgnoreCase("PROCESSING")) {
            downloadIcon.setImageResource(R.drawable.ic_stop_download);
            setIconSize(10, downloadIcon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminateMode(true);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
        // Checked last so that disabled downloads hide the container even after a branch above
        // made elements visible.
        if (!downloadEnabled)
            downloadLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the icon's layout params with a square of the given dp size, converted to pixels
     * and centred in its FrameLayout.
     */
    private void setIconSize(int size, ImageView iconView) {
        int sizePx = AppUtils.dpToPx(context, size);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx, Gravity.CENTER));
    }

    /**
     * Marks the row DOWNLOADING, builds the source URL and destination path, and hands both to
     * DownloadService with the item details as extras. Any error reported after this point has to
     * come back through updateDownloadStatus.
     */
    public void startDownload(String itemId, String itemTitle, String format, String videoDownloadUrl, String quality) {
        updateDownloadStatus(itemId, "DOWNLOADING", 0);
        String downloadUrl;
        // An empty videoDownloadUrl means the URL is built from the API base. Video and audio use
        // the /download/v1 path, optionally add quality, and record the item in the session. Other
        // formats use /download. Example: format "video" gives
        // .../courses/{courseId}/videos/{itemId}/download/v1?deviceId=...; the plural comes from
        // appending "s".
        if (videoDownloadUrl.isEmpty()) {
            if (format.equalsIgnoreCase("video") || format.equalsIgnoreCase("audio")) {
                session.recordVideoItem(itemId);
                if (!quality.isEmpty())
                    downloadUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses" + File.separator +
                            courseId + File.separator + format + "s" + File.separator + itemId + "/download/v1?" + "deviceId=" + AppUtils.getDeviceId(context) +
                            "&quality=" + quality + "&orgId=" + appLevel.getOrganisationId() +
                            "&userId=" + appLevel.getUserId() + "&authToken=" + appLevel.getSessionId() + "&mobile=mobile&apiVersion=2";
                else
                    downloadUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses" + File.separator +
                            courseId + File.separator + format + "s" + File.separator + itemId + "/download/v1?" + "deviceId=" + AppUtils.getDeviceId(context) +
                            "&orgId=" + appLevel.getOrganisationId() +
                            "&userId=" + appLevel.getUserId() + "&authToken=" + appLevel.getSessionId() + "&mobile=mobile&apiVersion=2";

            } else {
                downloadUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses" + File.separator +
                        courseId + File.separator + format + "s" + File.separator + itemId + "/download?" + "deviceId=" + AppUtils.getDeviceId(context) +
                        "&orgId=" + appLevel.getOrganisationId() +
                        "&userId=" + appLevel.getUserId() + "&authToken=" + appLevel.getSessionId() + "&mobile=mobile&apiVersion=2";
            }
        } else {
            downloadUrl = videoDownloadUrl;
        }
        // The stored status in CourseStorage is reset to NONE before the service starts, while the
        // row already shows DOWNLOADING from the first line.
        CourseStorage.updateDownloadStatus(session, courseId, itemId, "NONE", -1);
        String mediaRoot = CourseStorage.getStorageRoot(context);
        String destPath = "";
        // Built URLs save to .../{courseId}/{itemId}.zip. A supplied URL saves to
        // .../{courseId}/{itemId}/{format}, so a PDF passing "book.pdf" as format lands at
        // .../{itemId}/book.pdf.
        if (videoDownloadUrl.isEmpty())
            destPath = mediaRoot + "/" + appLevel.getUserId() + "/" + courseId + "/" + itemId + ".zip";
        else
            destPath = mediaRoot + "/" + appLevel.getUserId() + "/" + courseId + "/" + itemId + "/" + format;
        // Start download service
        Intent IntentDownload = new Intent(context, DownloadService.class);
        IntentDownload.putExtra("COURSE_ID", courseId);
        IntentDownload.putExtra("ITEM_ID", itemId);
        IntentDownload.putExtra("COURSE_PATH", destPath);
        IntentDownload.putExtra("DOWNLOAD_URL", downloadUrl);
        IntentDownload.putExtra("COURSE_TYPE", "normal");
        IntentDownload.putExtra("ITEM_TITLE", itemTitle);
        IntentDownload.putExtra("ITEM_TYPE", format);
        IntentDownload.putExtra("QUALITY", quality);
        // Whether discussion is allowed is read from the listener when the download starts, not
        // when it finishes.
        IntentDownload.putExtra("ALLOW_DISCUSSION", listener.isDiscussionAllowed());

        // The adapter keeps no handle on the service. Later states must arrive through
        // updateDownloadStatus.
        context.startService(IntentDownload);

    }

    /**
     * Shown when canDownloadMore refuses. It is configured with flags false, true, and both
     * callbacks are empty, so the sheet can only be dismissed.
     */
    private void showInfoDialog() {
        final DownloadConfirmationBottomSheet infoDialog = new DownloadConfirmationBottomSheet();
        infoDialog.configure(false, true, new DownloadConfirmationBottomSheet.DownloadConfirmationListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onDelete() {

            }
        });
        infoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), infoDialog.getTag());
    }

    /**
     * -1 means no parent row is highlighted.
     */
    private int highlightedParent = -1;

    /** Marks the parent at this position (the one holding a new item) as selected and redraws it. */
    public void highlightPosition(int parentPosition) {
        // Only the new position is notified, so a previously highlighted row keeps its selected
        // look until it is rebound for another reason.
        highlightedParent = parentPosition;
        notifyParentChanged(parentPosition);
    }

    /**
     * Arms the auto-open in updateDownloadStatus for the next completed download the listener
     * reports as available.
     */
    public void requestScrollToItem() {
        scrollPending = true;
    }

    /**
     * Holder for top-level rows. shouldItemViewClickToggleExpansion returns false, so a row
     * expands or collapses only through its arrow icon or a tap on a label title.
     */
    public class ParentViewHolder extends com.bignerdranch.expandablerecyclerview.ParentViewHolder {

        private final TextView titleText;
        private final View alternateView;
        private final TextView subTitleText;
        private final ImageView iconView;
        private final FrameLayout iconFrame;
        private final AppCompatImageView expandIcon;
        private final LinearLayout expandLayout;
        private final FrameLayout downloadContainer;
        private final ImageView downloadIcon;
        private final TextView newBadge;
        private final TextView liveCountText;
        private final ConstraintLayout liveCountLayout;
        private final LinearLayout titleContainer;
        private final CircularProgressBar downloadProgress;
        private final AppCompatImageView completedIcon;
        private final TextView prerequisiteText;
        private final AppCompatImageView lockIcon;

        @Override
        public boolean shouldItemViewClickToggleExpansion() {
            return false;
        }

        /**
         * The arrow listener is attached once here. Title and download listeners are set in bind
         * instead, because they capture the item being bound.
         */
        private ParentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.course_toc_title);
            liveCountText = itemView.findViewById(R.id.tv_live_class_count);
            liveCountLayout = itemView.findViewById(R.id.clLiveClassCount);
            subTitleText = (TextView) itemView.findViewById(R.id.course_toc_sub_title);
            newBadge = itemView.findViewById(R.id.new_icon);
            iconView = (ImageView) itemView.findViewById(R.id.course_toc_icon);
            iconFrame = (FrameLayout) itemView.findViewById(R.id.flItemIcon);
            alternateView = itemView.findViewById(R.id.alternate_view);
            expandIcon = (AppCompatImageView) itemView.findViewById(R.id.image_view);
            expandLayout = (LinearLayout) itemView.findViewById(R.id.expand_field);
            downloadContainer = (FrameLayout) itemView.findViewById(R.id.download_icon_container);
            downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.circular_progress_bar);
            completedIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_item_completed);
            lockIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_lock);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_course_imageview);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
            prerequisiteText = (TextView) itemView.findViewById(R.id.txt_prerequisite);
            expandIcon.setOnClickListener(view -> onExpandClick(view));
        }

        /**
         * Title taps on parent rows are not debounced, unlike taps on child titles. A label
         * expands or collapses only if it has children; a label without children ignores the tap.
         */
        private void onParentClick(final CourseTocItem item, CourseTocParent parent, View view) {
            if (item.getType().equalsIgnoreCase("label")) {
                if (parent.getChildList().size() != 0) {
                    if (isExpanded()) {
                        animateExpand(expandIcon);
                        expandLayout.invalidate();
                        collapseView();
                    } else {
                        animateCollapse(expandIcon);
                        expandLayout.invalidate();
                        expandView();
                    }
                }
            } else {
                // Non-label items open with a position tag. They match the first parent's own item
                // for "first", or the last entry of the final parent for "last". With
                // useSecondParent, parents.get(1) must exist.
                if (parents.size() > 0) {
                    CourseTocParent firstItem;
                    if (useSecondParent)
                        firstItem = (CourseTocParent) parents.get(1);
                    else
                        firstItem = (CourseTocParent) parents.get(0);
                    if (firstItem.getItem().getId().equalsIgnoreCase(item.getId())) {
                        listener.openCourseItem(item, "first");
                    } else if (isLastItem((CourseTocParent) parents.get(parents.size() - 1), item.getId())) {
                        listener.openCourseItem(item, "last");
                    } else
                        listener.openCourseItem(item, "");
                }
            }
        }

        /**
         * Debounce example: a tap accepted at 5000 ms stores 5000, so a tap at 5600 ms is dropped
         * because 600 is less than 1000. A tap at 6100 ms is accepted.
         */
        private void onParentDownloadClick(final CourseTocItem item, View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Taps in offline mode or on locked items still update lastClickTime but start
            // nothing.
            if (!offlineMode && !item.isLocked() && !item.isLocked2())
                handleItemAction(item);
        }

        /**
         * Same toggle as a label title tap: collapsing turns the arrow 180 to 360 degrees, and
         * expanding turns it 360 to 180.
         */
        private void onExpandClick(View view) {
            if (isExpanded()) {
                animateExpand(expandIcon);
                expandLayout.invalidate();
                collapseView();
            } else {
                animateCollapse(expandIcon);
                expandLayout.invalidate();
                expandView();
            }
        }

        /**
         * Every view state is set on each call, because holders are recycled and would otherwise
         * keep the previous row's badges, locks and listeners.
         */
        public void bind(final CourseTocParent parentItem, int viewType) {
            final CourseTocItem item = parentItem.getItem();
            alternateView.setVisibility(View.GONE);
            titleText.setText(item.getTitle());
            iconView.setImageResource(item.getResourceId());
            // A label that is happening soon shows its child count in the live badge and a bold
            // title. All other rows hide the badge and reset the title to normal weight.
            if (parentItem.getItem().getType().equalsIgnoreCase("label") && parentItem.getItem().isHappeningSoon()) {
                liveCountText.setText(String.valueOf(parentItem.getChildList().size()));
                liveCountLayout.setVisibility(View.VISIBLE);
                titleText.setTypeface(null, Typeface.BOLD);
            } else {
                liveCountLayout.setVisibility(View.GONE);
                titleText.setTypeface(null, Typeface.NORMAL);
            }

            // A live test status replaces the item's icon for liveclass and livetest types. Other
            // types keep getResourceId.
            if (item.getTestStatus() != null && item.getTestStatus().equalsIgnoreCase("live")) {
                if (item.getType().equalsIgnoreCase("liveclass"))
                    iconView.setImageResource(R.drawable.ic_live_now_class);
                else if (item.getType().equalsIgnoreCase("livetest"))
                    iconView.setImageResource(R.drawable.ic_live_test);
            }
            if (item.isNewItem())
                newBadge.setVisibility(View.VISIBLE);
            else
                newBadge.setVisibility(View.GONE);
            if (item.isPrerequisite()) {
                prerequisiteText.setVisibility(View.VISIBLE);
            } else
                prerequisiteText.setVisibility(View.GONE);
            if (item.getSubTitle() == null || item.getSubTitle().isEmpty())
                subTitleText.setVisibility(View.GONE);
            else {
                subTitleText.setText(item.getSubTitle());
                subTitleText.setVisibility(View.VISIBLE);
            }
            if (parentItem.getChildList().size() == 0)
                expandIcon.setVisibility(View.GONE);
            else {
                // When isExpanded() is true the arrow snaps in 10 ms to the collapsed angle instead of the
                // 300 ms animation.
                if (isExpanded()) animateCollapseInstant(expandIcon);
                expandIcon.setVisibility(View.VISIBLE);
            }

            if (item.getType().equals("label"))
                iconFrame.setVisibility(View.GONE);
            else
                iconFrame.setVisibility(View.VISIBLE);

            if (item.isShowDownloadIcon())
                downloadContainer.setVisibility(View.VISIBLE);
            else
                downloadContainer.setVisibility(View.GONE);

            // Items happening soon skip updateDownloadIcon, so their container visibility comes
            // only from isShowDownloadIcon and the lock checks below.
            if (!item.isHappeningSoon())
                updateDownloadIcon(item.getDownloadStatus(), item.getDownloadProgress(), downloadIcon, downloadProgress, downloadContainer);

            if (!offlineMode && item.isCompleted()) {
                completedIcon.setVisibility(View.VISIBLE);
            } else {
                completedIcon.setVisibility(View.GONE);
            }

            // Reset first, then possibly overridden. The offline not-downloaded check takes
            // precedence over the locked check, and neither applies to labels. Both run after
            // updateDownloadIcon, so a lock replaces any download icon or ring.
            lockIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);

            if (offlineMode && !isDownloaded(item.getId()) && !item.getType().equals("label")) {
                downloadProgress.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
                downloadContainer.setVisibility(View.VISIBLE);
            } else if ((item.isLocked() || item.isLocked2()) && !item.getType().equals("label")) {
                downloadProgress.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
                downloadContainer.setVisibility(View.VISIBLE);
            }

            // New listeners on every bind, so taps always act on the item currently shown in this
            // recycled holder.
            View.OnClickListener titleOnClick = view -> onParentClick(item, parentItem, view);
            titleContainer.setOnClickListener(titleOnClick);

            View.OnClickListener downloadOnClick = view -> onParentDownloadClick(item, view);
            downloadIcon.setOnClickListener(downloadOnClick);
        }
    }

    /**
     * Holder for rows nested under a parent. It mirrors the parent holder's display rules, with no
     * expansion arrow and no live count badge.
     */
    public class ChildViewHolder extends com.bignerdranch.expandablerecyclerview.ChildViewHolder {

        private final TextView titleText;
        private final TextView subTitleText;
        private final ImageView iconView;
        private final FrameLayout iconFrame;
        private final LinearLayout expandLayout;
        private final ImageView downloadIcon;
        private final FrameLayout downloadContainer;
        private final AppCompatImageView completedIcon;
        private final TextView newBadge;
        private final LinearLayout titleContainer;
        private final CircularProgressBar downloadProgress;
        private final View alternateView;
        private final AppCompatImageView lockIcon;
        private final TextView prerequisiteText;


        /**
         * No listeners are set here. bind attaches them each time, with the bound item captured.
         */
        private ChildViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.course_toc_title);
            subTitleText = (TextView) itemView.findViewById(R.id.course_toc_sub_title);
            newBadge = itemView.findViewById(R.id.new_icon);
            iconView = (ImageView) itemView.findViewById(R.id.course_toc_icon);
            iconFrame = (FrameLayout) itemView.findViewById(R.id.flItemIcon);
            expandLayout = (LinearLayout) itemView.findViewById(R.id.expand_field);
            alternateView = itemView.findViewById(R.id.alternate_view);
            downloadContainer = (FrameLayout) itemView.findViewById(R.id.download_icon_container);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_course_imageview);
            downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.circular_progress_bar);
            completedIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_item_completed);
            lockIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_lock);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
            prerequisiteText = (TextView) itemView.findViewById(R.id.txt_prerequisite);
        }

        /**
         * Debounced through the shared lastClickTime. It always reads the first entry, so parents
         * must hold at least one element, or two with useSecondParent.
         */
        private void onTitleClick(CourseTocItem item, View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            CourseTocParent firstItem;
            if (useSecondParent)
                firstItem = (CourseTocParent) parents.get(1);
            else
                firstItem = (CourseTocParent) parents.get(0);
            if (firstItem.getItem().getId().equalsIgnoreCase(item.getId())) {
                listener.openCourseItem(item, "first");
            } else if (isLastItem((CourseTocParent) parents.get(parents.size() - 1), item.getId())) {
                listener.openCourseItem(item, "last");
            } else
                listener.openCourseItem(item, "");
        }

        /**
         * Same gate as the parent download tap: the debounce comes first, then offline mode and
         * lock checks.
         */
        private void onChildDownloadClick(final CourseTocItem item, View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (!offlineMode && !item.isLocked() && !item.isLocked2())
                handleItemAction(item);
        }

        /**
         * Hides the expand area and shows the alternate view, which the parent holder hides.
         * Unlike parent rows, updateDownloadIcon runs here for every item.
         */
        public void bind(final CourseTocItem item) {
            expandLayout.setVisibility(View.GONE);
            alternateView.setVisibility(View.VISIBLE);
            titleText.setText(item.getTitle());
            iconView.setImageResource(item.getResourceId());
            if (item.getSubTitle() == null || item.getSubTitle().isEmpty())
                subTitleText.setVisibility(View.GONE);
            else {
                subTitleText.setText(item.getSubTitle());
                subTitleText.setVisibility(View.VISIBLE);
            }
            if (item.getTestStatus() != null && item.getTestStatus().equalsIgnoreCase("live")) {
                if (item.getType().equalsIgnoreCase("liveclass"))
                    iconView.setImageResource(R.drawable.ic_live_now_class);
                else if (item.getType().equalsIgnoreCase("livetest"))
                    iconView.setImageResource(R.drawable.ic_live_test);
            }

            if (item.getType().equals("label"))
                iconFrame.setVisibility(View.GONE);
            else
                iconFrame.setVisibility(View.VISIBLE);
            if (item.isNewItem())
                newBadge.setVisibility(View.VISIBLE);
            else
                newBadge.setVisibility(View.GONE);
            if (item.isPrerequisite()) {
                prerequisiteText.setVisibility(View.VISIBLE);
            } else
                prerequisiteText.setVisibility(View.GONE);

            if (item.isShowDownloadIcon())
                downloadContainer.setVisibility(View.VISIBLE);
            else
                downloadContainer.setVisibility(View.GONE);

            updateDownloadIcon(item.getDownloadStatus(), item.getDownloadProgress(), downloadIcon, downloadProgress, downloadContainer);

            if (!offlineMode && item.isCompleted()) {
                completedIcon.setVisibility(View.VISIBLE);
            } else {
                completedIcon.setVisibility(View.GONE);
            }
            lockIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            if (offlineMode && !isDownloaded(item.getId()) && !item.getType().equals("label")) {
                downloadProgress.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
                downloadContainer.setVisibility(View.VISIBLE);
            } else if ((item.isLocked() || item.isLocked2()) && !item.getType().equals("label")) {
                downloadProgress.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
                downloadContainer.setVisibility(View.VISIBLE);
            }

            View.OnClickListener titleOnClick = view -> onTitleClick(item, view);
            titleContainer.setOnClickListener(titleOnClick);

            View.OnClickListener downloadOnClick = view -> onChildDownloadClick(item, view);
            downloadIcon.setOnClickListener(downloadOnClick);


        }
    }

    /**
     * Looks up a video's download info before downloading. Depending on the reply it opens the
     * variant picker, calls startDownload, or resets the row and shows a toast.
     */
    private class VideoDownloadTask extends AsyncTask<String, Void, String> {
        CourseTocItem item;
        boolean hasVariants = false;
        String variantsJson;

        private VideoDownloadTask(CourseTocItem item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateDownloadStatus(item.getId(), "DOWNLOADING", 0);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchVideoInfo(params);
        }

        /**
         * Returns a result keyword for onPostExecute: "no_internet", the auth-mismatch body text,
         * "underProcess", "not_completed", "false" or "true". On success the resource JSON is
         * written to storageRoot/userId/courseId/{itemId}.json before any flag is checked. A
         * failed write is only printed.
         */
        protected String fetchVideoInfo(String... params) {
            if (AppUtils.isNetworkAvailable(context)) {
                ApiResponse videoResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> map = new HashMap<String, String>();
                try {
                    map.put("apiVersion", "2");
                    videoResponse = ApiClient.get("courses/" + courseId + "/videos/" + item.getId() + "/get", map, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The body is compared before the status code, so that reply is told apart
                // whatever code came with it.
                if (videoResponse.getBody().equals("Auth token do not match"))
                    return "Auth token do not match";
                else if (videoResponse.getStatusCode() == 200) {
                    try {
                        JSONObject json = new JSONObject(videoResponse.getBody());
                        json = json.getJSONObject("galridex:resource");
                        try {
                            FileUtils.writeStringToFile(new File(CourseStorage.getStorageRoot(context) + "/" + appLevel.getUserId() + "/" +
                                    courseId, item.getId() + ".json"), json.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Missing keys favour downloading: underProcess defaults to false and
                        // completed defaults to true.
                        boolean underProcess = json.optBoolean("galridex:underProcess", false);
                        if (underProcess)
                            return "underProcess";
                        boolean completedProcess = json.optBoolean("galridex:completed", true);
                        if (!completedProcess)
                            return "not_completed";
                        // Only more than one variant opens the picker. With one variant or none,
                        // onPostExecute calls startDownload with an empty quality, which leaves
                        // the quality parameter off the URL.
                        if (json.has("galridex:downloadVariants")) {
                            JSONObject variantsObj = json.getJSONObject("galridex:downloadVariants");
                            if (variantsObj.length() > 1) {
                                hasVariants = true;
                                variantsJson = variantsObj.toString();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else
                    return "false";
            } else
                return "no_internet";
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Every failure keyword resets the row to NONE with progress 0, which leaves the
            // stored progress unchanged, and shows its own toast.
            switch (result) {
                case "no_internet":
                    updateDownloadStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    break;
                case "Auth token do not match":
                    // The task has already finished here, so cancel(true) only sets its cancelled
                    // flag.
                    cancel(true);
                    updateDownloadStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    if (hasVariants)
                        listener.showDownloadVariants(item.getId(), item.getTitle(), item.getType(), variantsJson);
                    else {
                        try {
                            // startDownload may throw IllegalStateException, which is caught and
                            // reported as a storage error.
                            startDownload(item.getId(), item.getTitle(), item.getType(), "", "");
                        } catch (IllegalStateException e) {
                            // No storage found on device
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case "false":
                    updateDownloadStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "not_completed":
                    updateDownloadStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                    break;
                case "underProcess":
                    updateDownloadStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Works out a PDF's download URL in the background and passes it to startDownload. A null
     * result resets the row and shows the generic error.
     */
    private class PdfDownloadTask extends AsyncTask<Void, Void, String> {

        String itemId;
        /**
         * Passed to startDownload as the format, so it becomes both the saved file name and the
         * ITEM_TYPE extra.
         */
        String fileName = "book.pdf";
        String itemTitle;

        private PdfDownloadTask(String itemId, String itemTitle) {
            this.itemId = itemId;
            this.itemTitle = itemTitle;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchPdfUrl(params);
        }

        /**
         * Two steps. CourseStorage.fetchDownloadInfo reports whether a direct download is allowed.
         * If it is not, its url is returned with "book.pdf". If it is, the name becomes
         * "open_book.pdf" and a POST to the item's download path supplies the url. Encoding and
         * JSON errors, and any non-200 reply, return null.
         */
        protected String fetchPdfUrl(Void... params) {
            try {

                // deviceId is URL-encoded as UTF-8 here, which is where
                // UnsupportedEncodingException can arise.
                String downloadUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses" + "/" +
                        courseId + "/" + "pdfs" + "/" + itemId + "/download/zip?" + "deviceId=" + URLEncoder.encode(AppUtils.getDeviceId(context), "UTF-8") +
                        "&orgId=" + appLevel.getOrganisationId() +
                        "&userId=" + appLevel.getUserId() + "&authToken=" + appLevel.getSessionId() + "&mobile=mobile";
                String downloadPath = CourseStorage.getStorageRoot(context) + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId + "/" + itemId + ".zip";
                String resultInfo = CourseStorage.fetchDownloadInfo(context, downloadUrl, downloadPath, courseId, itemId);
                if (resultInfo == null)
                    return null;
                JSONObject resultObj = new JSONObject(resultInfo);
                // A missing allowDownload counts as false, so the first URL is used.
                boolean allowDownload = resultObj.optBoolean("allowDownload", false);
                if (!allowDownload)
                    return resultObj.getString("url");
                else
                    fileName = "open_book.pdf";
                ApiResponse pdfResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> map = new HashMap<String, String>();
                try {
                    pdfResponse = ApiClient.post("courses/" + courseId + "/pdfs/" + itemId + "/download", map);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (pdfResponse.getStatusCode() == 200) {
                    try {
                        JSONObject json = new JSONObject(pdfResponse.getBody());
                        return json.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The URL goes in as videoDownloadUrl, so startDownload uses it as given and saves
            // under .../{itemId}/{fileName} rather than as a zip.
            if (result != null) {
                startDownload(itemId, itemTitle, fileName, result, "");
            } else {
                updateDownloadStatus(itemId, "NONE", 0);
                showError("null");
            }
        }
    }
}
