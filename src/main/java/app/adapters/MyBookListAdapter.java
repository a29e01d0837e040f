/*
 * Backs a RecyclerView of library books. Each BookEntity is bound to a row with a read button and
 * a download button, and the button's label ("Download", "Downloading" or "Remove") doubles as the
 * row's download state. A download is queued with the system DownloadManager and recorded in the
 * session as a pending-download JSON, so restorePendingDownload, refreshList and
 * refreshDownloadState can recover its state later. On completion, onDownloadSuccess extracts a
 * non-PDF .spk package, reports the book to the server and saves its JSON in the per-user offline
 * store; removeBook reverses this. State is shared with the owning fragment through currentTabName
 * and the static LibraryFragment flags, and completion is only seen between registerReceivers and
 * unregisterReceivers.
 */
package app.adapters;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import api.ApiClient;
import api.ApiResponse;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.LibraryFragment;
import com.galridex.reader.fragments.LibraryFragment2;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppConstants;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseStorage;
import com.galridex.reader.utility.Logger2;
import com.galridex.reader.utility.SessionUtility;

import imageoptions.ImageOptions;

import com.galridex.reader.R;

import storage.BookStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter extends the raw RecyclerView.Adapter type. As a result, onCreateViewHolder returns a
 * plain ViewHolder that onBindViewHolder casts to BookViewHolder, and bookList is also raw, so
 * every read casts its items to BookEntity.
 */
public class MyBookListAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Holds the rows in display order. On the "All eBooks" tab, setBookList and appendBooks add to
     * this list. On other tabs setBookList assigns the caller's list object itself, so later
     * changes here, such as removeFromList or clearList, change the caller's list too.
     */
    private ArrayList bookList;
    private LibraryFragment2 fragment;
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadCompleteReceiver;
    private BroadcastReceiver downloadClickReceiver;
    /**
     * Id of the book whose download this instance queued in startDownload. The complete receiver
     * uses it, not pendingBookId, to route the result, and resetPendingDownload sets it back to
     * "".
     */
    private String downloadingBookId;
    /**
     * Shared by removeBook and updateDownloadStatusInBackground. Each creates the dialog only when
     * the field is null and nulls it after dismissing, so a task that starts while the other's
     * dialog is showing reuses that dialog and its message.
     */
    ProgressDialog progressDialog;
    /**
     * Read once from the session in the constructor. It is consulted only for "fixed" books in
     * onReadClick, where it decides whether a book over its device limit may still be opened
     * online.
     */
    private boolean readOnlineAllowed = true;
    private String supportEmail = "";
    /**
     * In-memory copy of the session's pending download; "" and -1 mean none.
     * restorePendingDownload fills both fields and bookJson from the session JSON, and
     * resetPendingDownload clears them.
     */
    String pendingBookId = "";
    long pendingDownloadId = -1;
    /**
     * JSON of the book being downloaded, carried from onDownloadStart through savePendingDownload
     * to addBookToOfflineList. When it is empty, those last two look it up in bookList by id. It
     * is cleared after a successful store write or by resetPendingDownload.
     */
    private String bookJson = "";
    /**
     * Guards onDownloadSuccess against handling the same book twice in a row. The first call
     * stores the id, and a second call with the same id clears it and returns without work.
     * updateDownloadStatusInBackground resets it to "" once its result is handled, but only while
     * the fragment is added.
     */
    private String lastCompletedBookId = "";
    private String downloadUrl = "";
    private final OnBookClickListener bookClickListener;
    private RequestManager imageLoader;
    private SessionUtility session;
    private ApplicationLevel applicationLevel;
    /**
     * Id returned by DownloadManager.enqueue for a download this instance queued, and -1 until
     * then. Both receivers branch on it: at -1, state is recovered from the session record, and
     * otherwise only the broadcast carrying this exact id is acted on.
     */
    private long currentDownloadId = -1L;

    /**
     * Static, so it outlives any one adapter instance. While false, setBookList on "All eBooks"
     * calls refreshList and bind checks the pagination threshold on the last row.
     * checkPaginationThreshold sets it to true.
     */
    public static boolean batchLoaded = false;

    /**
     * Loads the read-online flag and the support address from the session; an empty stored address
     * falls back to AppConstants.DEFAULT_SUPPORT_EMAIL. The constructor does not register the
     * receivers, so registerReceivers must be called separately before completions can be seen.
     */
    public MyBookListAdapter(Context context, ArrayList bookList, LibraryFragment2 fragment, OnBookClickListener onBookClick) {
        this.bookList = bookList;
        this.context = context;
        this.fragment = fragment;
        this.bookClickListener = onBookClick;
        this.session = SessionUtility.getInstance(this.context);
        this.readOnlineAllowed = this.session.getBoolean("readOnlineOnApp");
        this.supportEmail = this.session.getString("supportEmailBCC");
        if (this.supportEmail.length() == 0) {
            this.supportEmail = AppConstants.DEFAULT_SUPPORT_EMAIL;
        }
        this.imageLoader = Glide.with(this.context);
        this.applicationLevel = ApplicationLevel.getInstance();

        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Saves the book's JSON into the per-user offline store once. A write that returns a negative
     * value is retried once. A second failure removes the book again through removeBook, undoing
     * the server registration and local files. Called on a worker thread, so the toast and
     * removeBook are posted to the main thread.
     */
    private void addBookToOfflineList(String bookIdExist) {
        Logger2.debug("MyBookListAdapter", "Within addBookJsonToOfflineBookList ");
        // Returning early when the id is already in the store keeps saveBookJsonToDb, which
        // appends without checking, from adding a duplicate entry.
        if (isBookStored(bookIdExist)) {
            return;
        }
        // When no JSON was carried over from the download, the matching row's JSON is used. If no
        // row matches, bookJson stays empty and nothing is written.
        if (this.bookJson.equals("")) {
            Iterator it = this.bookList.iterator();
            while (it.hasNext()) {
                BookEntity bookItem = (BookEntity) it.next();
                if (bookItem.getBookIdExist().equals(bookIdExist)) {
                    this.bookJson = bookItem.getBookJsonObject();
                    break;
                }
            }
        }
        // A write result of zero or more counts as success and clears bookJson. After two negative
        // results the method returns with bookJson still set, and removal is queued on the main
        // thread.
        if (this.bookJson.length() > 0) {
            long result = saveBookJsonToDb(this.bookJson);
            if (result < 0) {
                result = saveBookJsonToDb(this.bookJson);
                if (result < 0) {
                    Context context = this.context;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getResources().getString(StringRes.somethingwentwrong), Toast.LENGTH_LONG).show();
                            removeBook(bookIdExist);
                        }
                    });
                    return;
                }
                this.bookJson = "";
                return;
            }
            this.bookJson = "";
        }
    }

    /**
     * Answers whether a new download must be refused. A true static flag is returned at once.
     * Otherwise the session record is loaded if memory holds none, and the pending download's
     * DownloadManager status is checked. A running or pending download that checkDownloadError
     * reports as "error" is treated like a failed one. The result is the static flag's value after
     * that cleanup; this method never sets it to true itself.
     */
    private boolean isDownloadInProgress() {
        boolean ongoingDwnl = LibraryFragment.downloadingFlag;
        if (ongoingDwnl) {
            return ongoingDwnl;
        }
        // Besides loading the record, restorePendingDownload clears the static flag when the
        // session has no pending download.
        if (this.pendingDownloadId == -1 || this.pendingBookId.equals("")) {
            restorePendingDownload();
        }
        // The check "> 0" excludes both the -1 sentinel and 0. The length test keeps an empty book
        // id from reaching deleteBookFiles.
        if (this.pendingDownloadId > 0 && this.pendingBookId.length() > 0) {
            int downloadStatus = getDownloadStatus(this.pendingDownloadId);
            // A failed download's partial files are deleted and the pending record is dropped.
            if (downloadStatus == DownloadManager.STATUS_FAILED) {
                LibraryFragment.downloadingFlag = false;
                deleteBookFiles(this.pendingBookId);
                this.session.setPendingDownload("");
                this.pendingDownloadId = -1;
                this.pendingBookId = "";
            } else if (downloadStatus == DownloadManager.STATUS_RUNNING || downloadStatus == DownloadManager.STATUS_PENDING) {
                String error = checkDownloadError(this.pendingDownloadId);
                if (error.equals("error")) {
                    LibraryFragment.downloadingFlag = false;
                    deleteBookFiles(this.pendingBookId);
                    this.session.setPendingDownload("");
                    this.pendingDownloadId = -1;
                    this.pendingBookId = "";
                }
            }
        }
        return LibraryFragment.downloadingFlag;
    }

    /**
     * Reads the whole stored JSON text and runs a substring search for the id, not a lookup by
     * key. For example, with id "12", a store whose text contains "123" anywhere also gives true.
     * An empty store gives false.
     */
    private boolean isBookStored(String bookIdExist) {
        boolean result = false;
        String bookJsonArray = BookStorage.readBookData(this.applicationLevel.getUserId(), this.context).trim();
        if (bookJsonArray.length() > 0 && bookJsonArray.contains(bookIdExist)) {
            result = true;
        }
        return result;
    }

    /**
     * Compares against size minus one. For an empty list that is -1, which no bound position
     * equals.
     */
    private boolean isLastItem(int position) {
        return this.bookList.size() + -1 == position;
    }

    /**
     * Unregisters the book from this device on the server first and deletes its local copy only
     * after a 200. This runs in an AsyncTask. If the first call fails while the network is up, the
     * call is made once more. doInBackground returns the server's downloadedBooks array text on
     * success, "false" when the server or the local delete fails, and "" with no network.
     * onPostExecute treats "false" and "" alike as failure.
     */
    private void removeBook(String bookIdExist) {
        new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
                Logger2.debug("delete book Task", "Task onPreExecute ");
                if (MyBookListAdapter.this.progressDialog == null) {
                    MyBookListAdapter.this.progressDialog = new ProgressDialog(context);
                    MyBookListAdapter.this.progressDialog.setCancelable(false);
                    MyBookListAdapter.this.progressDialog.setCanceledOnTouchOutside(false);
                    MyBookListAdapter.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    MyBookListAdapter.this.progressDialog.setMessage("Removing book from device... ");
                }
                if (!MyBookListAdapter.this.progressDialog.isShowing()) {
                    MyBookListAdapter.this.progressDialog.show();
                }
            }

            protected String doInBackground(Void... params) {
                String bookJson = "";
                // Starting from the default response code means a call that throws
                // IllegalStateException or IOException leaves a non-200 status, so control falls
                // through to the network check and retry.
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map data = new HashMap();
                data.put("deviceId", AppUtils.getDeviceId(MyBookListAdapter.this.context));
                try {
                    Logger2.debug("REMOVE_BOOK_CALL", "doInBackground remove call 1");
                    response = ApiClient.post("/offline/bookId/" + bookIdExist + "/remove", data);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    Logger2.debug("REMOVE_BOOK_CALL", "doInBackground status 200 ");
                    try {
                        bookJson = new JSONObject(response.getBody()).getJSONArray("downloadedBooks").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (removeBookLocally(bookIdExist)) {
                        Logger2.debug("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned true");
                        return bookJson;
                    }
                    Logger2.debug("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned false ");
                    return "false";
                } else if (!AppUtils.isNetworkAvailable(MyBookListAdapter.this.context)) {
                    return "";
                } else {
                    try {
                        response = ApiClient.post("/offline/bookId/" + bookIdExist + "/remove", data);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (response.getStatusCode() == 200) {
                        try {
                            bookJson = new JSONObject(response.getBody()).getJSONArray("downloadedBooks").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (removeBookLocally(bookIdExist)) {
                            return bookJson;
                        }
                    }
                    return "false";
                }
            }

            protected void onPostExecute(String bookJson) {
                super.onPostExecute(bookJson);
                if (MyBookListAdapter.this.progressDialog != null && MyBookListAdapter.this.progressDialog.isShowing()) {
                    MyBookListAdapter.this.progressDialog.dismiss();
                    MyBookListAdapter.this.progressDialog = null;
                }
                if (bookJson.equals("false") || bookJson.length() <= 0) {
                    Toast.makeText(MyBookListAdapter.this.context, MyBookListAdapter.this.context.getResources().getString(StringRes.somethingwentwrong), Toast.LENGTH_LONG).show();
                    return;
                }
                // The session is updated from the server's list before onCheckIncompleted adjusts
                // the row for the current tab and clears the in-memory pending fields.
                MyBookListAdapter.this.session.removeDownloadedBook(bookIdExist);
                MyBookListAdapter.this.session.setDownloadedBooks(bookJson);
                MyBookListAdapter.this.onCheckIncompleted(bookIdExist);
                Toast.makeText(MyBookListAdapter.this.context, "Book removed from the device.", Toast.LENGTH_LONG).show();
            }

            // Deletes the store entry first, then the files. If deleteBookFiles finds nothing, it
            // falls back to the older layout, where the book's JSON lists chapterIds and each
            // chapter, plus "_toc" and "_css" entries, is a separate record. For example,
            // chapterIds ["a","b"] for book b7 deletes "b7_toc", "b7_css", "a" and "b". It returns
            // false when neither layout is found or the old JSON cannot be read.
            private boolean removeBookLocally(String bookIdExist) {
                MyBookListAdapter.this.removeBookJsonFromDb(bookIdExist);
                if (MyBookListAdapter.this.deleteBookFiles(bookIdExist)) {
                    Logger2.debug("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) book found and deleted on file system");
                    return true;
                }
                String bookJsonData = BookStorage.readLegacyBookData(bookIdExist, MyBookListAdapter.this.context);
                if (bookJsonData.length() > 0) {
                    Logger2.debug("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) old download code deleting file from database");
                    try {
                        JSONArray chapterArray = new JSONObject(bookJsonData).getJSONArray("chapterIds");
                        BookStorage.deleteBookEntry(bookIdExist + "_toc", MyBookListAdapter.this.context);
                        BookStorage.deleteBookEntry(bookIdExist + "_css", MyBookListAdapter.this.context);
                        for (int i = 0; i < chapterArray.length(); i++) {
                            String fileId = "";
                            try {
                                fileId = chapterArray.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A chapter id that cannot be read ends the loop with false,
                                // leaving the remaining chapter records in place.
                                return false;
                            }
                            BookStorage.deleteBookEntry(fileId, MyBookListAdapter.this.context);
                        }
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return false;
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Tries <dir>/<userId>/<id>.spk, then the extracted folder <dir>/<userId>/<id>. It returns
     * true as soon as the package exists, or when the folder and all in it are deleted. With no
     * stored download directory it returns false.
     */
    private boolean deleteBookFiles(String bookIdExist) {
        String dowloadDirectory = this.session.getDownloadDirectory("");
        if (dowloadDirectory.length() > 0) {
            String filePath = dowloadDirectory + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookIdExist + ".spk";
            File fileOrDirectory = new File(filePath);
            if (fileOrDirectory.exists()) {
                fileOrDirectory.delete();
                return true;
            }
            filePath = dowloadDirectory + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookIdExist;
            fileOrDirectory = new File(filePath);
            if (fileOrDirectory.exists()) {
                return AppUtils.deleteDirectory(fileOrDirectory);
            }
        }
        return false;
    }

    /**
     * Reads COLUMN_REASON for the download. It returns "error" only for the four reasons below:
     * insufficient space, device not found, cannot resume and file already exists. Callers compare
     * the result against that exact literal.
     */
    private String checkDownloadError(long downloadId) {
        String error = "";
        Cursor c = this.downloadManager.query(new DownloadManager.Query().setFilterById(new long[]{downloadId}));
        if (c != null && c.moveToFirst()) {
            // Any other reason, or no row at all, returns "" (not an error).
            switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))) {
                case DownloadManager.ERROR_INSUFFICIENT_SPACE:

                    Logger2.error("DOWNLOAD_ERROR", "ERROR_INSUFFICIENT_SPACE");
                    return "error";
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:

                    Logger2.error("DOWNLOAD_ERROR", "ERROR_DEVICE_NOT_FOUND");
                    return "error";
                case DownloadManager.ERROR_CANNOT_RESUME:

                    Logger2.error("DOWNLOAD_ERROR", "ERROR_CANNOT_RESUME");
                    return "error";
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:

                    Logger2.error("DOWNLOAD_ERROR", "ERROR_FILE_ALREADY_EXISTS");
                    return "error";
                default:
                    return error;
            }
        }
        return error;
    }

    /**
     * Loads the record written by savePendingDownload, whose keys are download_id (a string
     * holding the long), book_id_exist and book_json. A malformed record is logged and the fields
     * keep their earlier values. With no record, only LibraryFragment.downloadingFlag is cleared;
     * the in-memory fields are left as they were.
     */
    private void restorePendingDownload() {
        String pendingDwnl = this.session.getPendingDownload();
        if (pendingDwnl.length() > 0) {
            try {
                JSONObject pendingDwnlObj = new JSONObject(pendingDwnl);
                this.pendingDownloadId = Long.parseLong(pendingDwnlObj.getString("download_id"));
                this.pendingBookId = pendingDwnlObj.getString("book_id_exist");
                this.bookJson = pendingDwnlObj.getString("book_json");
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        LibraryFragment.downloadingFlag = false;
    }

    /**
     * Allows a download while the session's count for this book is below the downloadsPerBook
     * limit, or when this device is already recorded as holding the book. For example, with limit
     * 2 and count 2, the result is false unless this device's id is recorded for the book. The
     * downloadsPerBook value must parse as an int.
     */
    private boolean canDownloadBook(String bookIdExist) {
        int allowedDownloads = Integer.parseInt(this.session.getString("downloadsPerBook"));
        if (this.session.getDownloadCount(bookIdExist) < allowedDownloads) {
            return true;
        }
        if (this.session.isDownloadedOnDevice(bookIdExist, AppUtils.getDeviceId(this.context))) {
            return true;
        }
        return false;
    }

    /**
     * Looks the id up in bookList. A book that is not in the current list counts as non-PDF, so
     * updateDownloadStatusInBackground will try to extract it.
     */
    private boolean isPdfBook(String bookIdExist) {
        Iterator it = this.bookList.iterator();
        while (it.hasNext()) {
            BookEntity bookItem = (BookEntity) it.next();
            if (bookItem.getBookIdExist().equals(bookIdExist) && bookItem.getBookType().equalsIgnoreCase("pdf")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from bind for the last row. Once the list holds at least the fragment's batch size
     * plus 12 rows, it sets batchLoaded and asks the fragment for the next page. For example, a
     * batch size of 20 needs 32 rows; with 31 rows nothing happens.
     */
    private void checkPaginationThreshold() {
        if (this.bookList.size() >= this.fragment.getBatchSize() + 12) {
            batchLoaded = true;
            this.fragment.setNextPageRequested(true);
        }
    }

    /**
     * Updates the list after a removal according to the tab. "Downloaded" drops the row, while
     * "Recent" and "All eBooks" relabel it "Download" and set the static LibraryFragment flags.
     * For any other tab name, only the pending fields are reset and the list is redrawn. An
     * emptied "Downloaded" list makes the fragment show its empty view.
     */
    private void onCheckIncompleted(String bookIdExist) {
        Logger2.debug("MyBookListAdapter", "Within onCheckIncompleted " + this.fragment.currentTabName);
        if (this.fragment.currentTabName.equals("Downloaded")) {
            LibraryFragment.allBookFlag = true;
            removeFromList(bookIdExist);
        } else if (this.fragment.currentTabName.equals("Recent")) {
            LibraryFragment.downloadBookFlag = true;
            LibraryFragment.allBookFlag = true;
            updateListItemStatus(bookIdExist, "Download");
        } else if (this.fragment.currentTabName.equals("All eBooks")) {
            LibraryFragment.downloadBookFlag = true;
            updateListItemStatus(bookIdExist, "Download");
        }
        resetPendingDownload();
        notifyDataSetChanged();
        if (this.fragment.currentTabName.equals("Downloaded") && this.bookList.size() == 0) {
            fragment.showEmptyView();
        }
    }

    /**
     * Entry point for the row's download button. allBookFlag is set even when offline. The book's
     * JSON is kept in bookJson so that savePendingDownload can store it alongside the download id.
     */
    public void onDownloadStart(BookEntity book) {
        LibraryFragment.allBookFlag = true;
        if (AppUtils.isNetworkAvailable(this.context)) {
            this.bookJson = book.getBookJsonObject();
            Logger2.debug("MyBookListAdapter", "onDownLoadStart");
            startDownload(book);
            return;
        }
        Toast.makeText(this.context, "No Internet Connection", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the download URL from the configured base URL, with device, organisation, user and
     * session ids as query parameters. It queues the request so the file lands in the app's
     * external files directory under DIRECTORY_DOWNLOADS/<userId>/<bookId>.spk. The id from
     * enqueue goes into currentDownloadId and, with the book id and JSON, into the session, so the
     * download can be tracked after the adapter is recreated.
     */
    private void startDownload(BookEntity book) {
        this.downloadingBookId = book.getBookIdExist();
        this.downloadUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "v3/offline/book/" + this.downloadingBookId + "/download?deviceId=" + AppUtils.getDeviceId(this.context) +
                "&orgId=" + this.applicationLevel.getOrganisationId() + "&userId=" + this.applicationLevel.getUserId() + "&authToken=" + this.applicationLevel.getSessionId();
        Uri Download_Uri = Uri.parse(this.downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        final String title = "";
        request.setDescription(title).setTitle(book.getTitle());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // The notification stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        File spkFile = new File(Environment.DIRECTORY_DOWNLOADS + "/" + this.applicationLevel.getUserId().trim() + "/" + this.downloadingBookId + ".spk");
        if (spkFile.exists()) {
            spkFile.delete();
        }
        // With this layout the .spk file sits two levels below a base directory. onDownloadSuccess
        // strips those two levels to obtain the directory that deleteBookFiles uses later.
        request.setDestinationInExternalFilesDir(this.context, Environment.DIRECTORY_DOWNLOADS + "/" + this.applicationLevel.getUserId().trim(), this.downloadingBookId + ".spk");
        this.currentDownloadId = this.downloadManager.enqueue(request);
        // The flag is set only after enqueue succeeds. From then on, isDownloadInProgress makes
        // every row's download button refuse to start another download.
        LibraryFragment.downloadingFlag = true;
        Logger2.debug("MyBookListAdapter", "mDownloadManager Starting download Id>>" + this.currentDownloadId);
        Toast.makeText(this.context, "Starting download...", Toast.LENGTH_SHORT).show();
        Logger2.debug("MyBookListAdapter", "savePendingDownloadId>>");
        savePendingDownload(this.downloadingBookId, this.currentDownloadId);
    }

    /**
     * Unzips a .spk file into a folder at the same path without the extension; for example,
     * .../u1/b7.spk becomes .../u1/b7, the folder deleteBookFiles removes. Paths not ending in
     * .spk are ignored. An entry that fails is logged and skipped, so the folder may be
     * incomplete. The package is deleted after all entries are tried. A ZipFile that cannot be
     * opened throws IOException to the caller.
     */
    private void extractSpkPackage(String spkPath) throws IOException {
        if (!spkPath.endsWith(".spk")) {
            return;
        }

        File spkFile = new File(spkPath);
        ZipFile spkZip = new ZipFile(spkFile);

        String extractDir = spkPath.replace(".spk", "");
        File directory = new File(extractDir);

        Enumeration files = spkZip.entries();
        while (files.hasMoreElements()) {
            ZipEntry file = (ZipEntry) files.nextElement();
            try {
                CourseStorage.extractZipEntry(spkZip, file, directory, extractDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        spkZip.close();
        spkFile.delete();
    }

    /**
     * Check downloadManager and shared preference for status & update the UI.
     */
    private void refreshDownloadState() {
        Logger2.debug("MyBookListAdapter", "within refreshList2");
        restorePendingDownload();
        int downloadStatus = getDownloadStatus(this.pendingDownloadId);
        // Unlike refreshList, a successful download here only relabels the row through
        // onDownloadCompleted, with no extraction, server call or store write. A failure only
        // relabels the row and drops the session record, keeping any files. Statuses -1 and 0 just
        // redraw.
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            Logger2.debug("MyBookListAdapter", "within refreshList2 STATUS_SUCCESSFUL & starting onDownloadcompleted(), pendingBookId" + this.pendingBookId);
            onDownloadCompleted(this.pendingBookId);
            return;
        }
        if (downloadStatus == DownloadManager.STATUS_FAILED) {
            Logger2.debug("MyBookListAdapter", "within refreshList2 STATUS_FAILED " + this.fragment.currentTabName);
            updateListItemStatus(this.pendingBookId, "Download");
            this.session.setPendingDownload("");
        } else if (downloadStatus == DownloadManager.STATUS_RUNNING || downloadStatus == DownloadManager.STATUS_PENDING) {
            Logger2.debug("MyBookListAdapter", "within refreshList2 STATUS_RUNNING || STATUS_PENDING " + this.fragment.currentTabName);
            LibraryFragment.downloadingFlag = true;
            updateListItemStatus(this.pendingBookId, "Downloading");
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row with the id; any later row with the same id stays.
     */
    private void removeFromList(String bookIdExist) {
        int i = 0;
        while (i < this.bookList.size()) {
            if (((BookEntity) this.bookList.get(i)).getBookIdExist().equals(bookIdExist)) {
                this.bookList.remove(i);
                return;
            }
            i++;
        }
    }

    /**
     * Clears the in-memory fields only. The session record stays until a caller passes "" to
     * setPendingDownload.
     */
    private void resetPendingDownload() {
        this.pendingBookId = "";
        this.pendingDownloadId = -1;
        this.downloadingBookId = "";
        this.bookJson = "";
    }

    /**
     * Writes the record that restorePendingDownload reads back. The id is stored as a string to
     * match that method's getString followed by Long.parseLong. If a JSONException occurs, it is
     * logged and whatever was put so far is still saved.
     */
    private void savePendingDownload(String bookId, long downloadId) {
        JSONObject pendingDownload = new JSONObject();
        try {
            pendingDownload.put("book_id_exist", bookId);
            pendingDownload.put("download_id", downloadId + "");
            if (this.bookJson.equals("")) {
                Iterator it = this.bookList.iterator();
                while (it.hasNext()) {
                    BookEntity bookItem = (BookEntity) it.next();
                    if (bookItem.getBookIdExist().equals(bookId)) {
                        this.bookJson = bookItem.getBookJsonObject();
                        break;
                    }
                }
            }
            pendingDownload.put("book_json", this.bookJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.session.setPendingDownload(pendingDownload.toString());
    }

    /**
     * Both calls share one try block, so if the first throws, the second receiver stays registered
     * and the exception is dropped. Call this only after registerReceivers.
     */
    public void unregisterReceivers() {
        try {
            this.context.unregisterReceiver(this.downloadCompleteReceiver);
            this.context.unregisterReceiver(this.downloadClickReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Finishes a completed download in an AsyncTask. It extracts the package unless the row is a
     * PDF, then reports the book as downloaded to the server, retrying once if the first call
     * fails while the network is up. On a 200 it stores the book JSON through
     * addBookToOfflineList. The result uses the same convention as removeBook: the downloadedBooks
     * array text, "false" on server failure, or "" with no network.
     */
    private void updateDownloadStatusInBackground(String bookIdExist, String downloadedFileUrl) {
        new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {
                super.onPreExecute();
                if (MyBookListAdapter.this.progressDialog == null) {
                    MyBookListAdapter.this.progressDialog = new ProgressDialog(context);
                    MyBookListAdapter.this.progressDialog.setCancelable(false);
                    MyBookListAdapter.this.progressDialog.setCanceledOnTouchOutside(false);
                    MyBookListAdapter.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    MyBookListAdapter.this.progressDialog.setMessage("Processing... ");
                }
                if (!MyBookListAdapter.this.progressDialog.isShowing()) {
                    MyBookListAdapter.this.progressDialog.show();
                }
            }

            protected String doInBackground(Void... params) {
                try {
                    if (!isPdfBook(bookIdExist)) {
                        extractSpkPackage(downloadedFileUrl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String bookJson = "";
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map data = new HashMap();
                data.put("deviceId", AppUtils.getDeviceId(MyBookListAdapter.this.context));
                data.put("model", MyBookListAdapter.this.applicationLevel.getAppId());
                try {
                    response = ApiClient.post("/offline/bookId/" + bookIdExist + "/downloaded", data);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    Logger2.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground response 200" + MyBookListAdapter.this.fragment.currentTabName);
                    try {
                        bookJson = new JSONObject(response.getBody()).getJSONArray("downloadedBooks").toString();
                        // This runs only after the response body parses, so a 200 with an
                        // unreadable body returns "" and skips the offline store.
                        addBookToOfflineList(bookIdExist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return bookJson;
                } else if (!AppUtils.isNetworkAvailable(MyBookListAdapter.this.context)) {
                    return "";
                } else {
                    Logger2.debug("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground" + MyBookListAdapter.this.fragment.currentTabName);
                    try {
                        response = ApiClient.post("/offline/bookId/" + bookIdExist + "/downloaded", data);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (response.getStatusCode() == 200) {
                        Logger2.debug("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground response 200");
                        try {
                            bookJson = new JSONObject(response.getBody()).getJSONArray("downloadedBooks").toString();
                            addBookToOfflineList(bookIdExist);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return bookJson;
                    }
                    return "false";
                }
            }

            protected void onPostExecute(String bookJson) {
                super.onPostExecute(bookJson);
                // When the fragment is no longer added, nothing here runs: the dialog stays, the
                // row is not updated and lastCompletedBookId keeps its value.
                if (MyBookListAdapter.this.fragment.isAdded()) {
                    if (MyBookListAdapter.this.progressDialog != null && MyBookListAdapter.this.progressDialog.isShowing()) {
                        MyBookListAdapter.this.progressDialog.dismiss();
                        MyBookListAdapter.this.progressDialog = null;
                    }
                    if (bookJson.equals("false") || bookJson.length() <= 0) {
                        Logger2.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute Failure");
                        String message = MyBookListAdapter.this.context.getResources().getString(StringRes.somethingwentwrong);
                        // On failure, onDownloadFailed rolls back the store entry, files and
                        // label. On success, the book is recorded in the session and the row is
                        // relabelled "Remove".
                        MyBookListAdapter.this.onDownloadFailed(bookIdExist);
                        AppUtils.showAlert(MyBookListAdapter.this.context, "Download Error", message);

                    } else {
                        Logger2.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute success");
                        MyBookListAdapter.this.session.addDownloadedBook(bookIdExist);
                        MyBookListAdapter.this.session.setDownloadedBooks(bookJson);
                        MyBookListAdapter.this.onDownloadCompleted(bookIdExist);
                    }
                    MyBookListAdapter.this.lastCompletedBookId = "";
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Sets the trimmed label on the first row with the id and stops; the caller must call
     * notifyDataSetChanged to redraw. An id not in the list, such as "" after a reset, changes
     * nothing.
     */
    private void updateListItemStatus(String bookIdExist, String status) {
        Logger2.debug("MyBookListAdapter", "Within updateBookDownloadStatusInListItem" + status);
        Iterator it = this.bookList.iterator();
        while (it.hasNext()) {
            BookEntity bookItem = (BookEntity) it.next();
            if (bookItem.getBookIdExist().equals(bookIdExist)) {
                bookItem.setDonloadStatus(status.trim());
                return;
            }
        }
    }

    /**
     * Appends the object to the "data" array of the per-user store and writes the whole document
     * back, creating {"data":[...]} when the store is empty. The append does not check for an
     * existing entry, which is why addBookToOfflineList calls isBookStored first. It returns
     * BookStorage's write result, or -1 when either JSON cannot be parsed.
     */
    public long saveBookJsonToDb(String jsonObjString) {
        Logger2.debug("MyBookListAdapter", "Within addBookJsonToDb ");
        JSONObject jsonObject = new JSONObject();
        JSONArray bookArray = new JSONArray();
        String bookJsonArray = BookStorage.readBookData(this.applicationLevel.getUserId(), this.context).trim();
        try {
            if (bookJsonArray != null) {
                if (bookJsonArray.length() > 0) {
                    bookArray = new JSONObject(bookJsonArray).getJSONArray("data");
                    bookArray.put(new JSONObject(jsonObjString));
                    jsonObject.put("data", bookArray);
                    return BookStorage.writeBookData(this.applicationLevel.getUserId(), this.context, jsonObject.toString());
                }
            }
            bookArray.put(new JSONObject(jsonObjString));
            jsonObject.put("data", bookArray);
            return BookStorage.writeBookData(this.applicationLevel.getUserId(), this.context, jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Empties the list in place. When the adapter holds the caller's own list, that list is
     * emptied too.
     */
    public void clearList() {
        if (this.bookList != null) {
            this.bookList.clear();
            notifyDataSetChanged();
        }
    }

    public String getDownloadedFilePath(long downloadId) {
        if (downloadId == -1) {
            return "";
        }
        String filePath = "";
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(new long[]{downloadId});
        Cursor cursor = null;
        try {
            cursor = this.downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                Uri fileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                filePath = fileUri.getPath();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Returns DownloadManager's COLUMN_STATUS for the id, -1 for the -1 sentinel, and 0 when no
     * row exists. Neither -1 nor 0 equals any DownloadManager STATUS_ constant, so callers that
     * compare against those constants treat both as "no download".
     */
    public int getDownloadStatus(long downloadId) {
        if (downloadId == -1) {
            return -1;
        }
        int downloadStatus = 0;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(new long[]{downloadId});
        Cursor cursor = null;
        try {
            cursor = this.downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadStatus;
    }

    /**
     * Splits the session's comma-separated id list, dropping whitespace around each comma, and
     * looks for an exact match. For example, "b1, b2 ,b3" contains "b2" but not "b". An empty
     * stored list splits into a single empty string.
     */
    public boolean isBookDownloaded(String bookIdExist) {
        new ArrayList();
        Logger2.debug("Reflowreader prefs.getDownloadedBookList()", this.session.getDownloadedBooks());
        return Arrays.asList(this.session.getDownloadedBooks().split("\\s*,\\s*")).contains(bookIdExist);
    }

    /**
     * Undoes a download locally, in order: store entry, then files, then row label. The session's
     * pending record is not touched here; callers clear it.
     */
    public void onDownloadFailed(String bookIdExist) {
        Logger2.debug("MyBookListAdapter", "within onDownloadFailed >> removeBookJsonFromDb" + this.fragment.currentTabName);
        removeBookJsonFromDb(bookIdExist);
        Logger2.debug("MyBookListAdapter", "within onDownloadFailed >> deleteBookOnFileSystem" + this.fragment.currentTabName);
        deleteBookFiles(bookIdExist);
        Logger2.debug("MyBookListAdapter", "within onDownloadFailed >> updateBookDownloadStatusInListItem" + this.fragment.currentTabName);
        updateListItemStatus(bookIdExist, "Download");
        notifyDataSetChanged();
    }

    /**
     * Strips two path levels from the file path to get the base download directory, which
     * deleteBookFiles uses. For example, /x/Download/u1/b7.spk gives /x/Download/u1 and then
     * /x/Download. It then hands extraction and the server call to the background task.
     */
    public void onDownloadSuccess(String bookIdExist, String fileDirectoryPath) {
        if (this.lastCompletedBookId.equals(bookIdExist)) {
            this.lastCompletedBookId = "";
            return;
        }
        this.lastCompletedBookId = bookIdExist;
        String downloadDir = fileDirectoryPath.substring(0, fileDirectoryPath.lastIndexOf('/'));
        String downloadBaseDir = downloadDir.substring(0, downloadDir.lastIndexOf('/'));
        this.session.setDownloadDirectory(downloadBaseDir, "");
        Logger2.debug("MyBookListAdapter", "within onDownloadSuccess, init updateBookDowloadStatusInBackground" + this.fragment.currentTabName);

        updateDownloadStatusInBackground(bookIdExist, fileDirectoryPath);
    }

    /**
     * Only relabels the row "Remove" and clears the in-memory pending fields. The session record,
     * download list and offline store are handled by its callers.
     */
    public void onDownloadCompleted(String bookIdExist) {
        Logger2.debug("MyBookListAdapter", "Within onDownloadcompleted " + this.fragment.currentTabName);
        LibraryFragment.downloadBookFlag = true;

        updateListItemStatus(bookIdExist, "Remove");
        resetPendingDownload();
        notifyDataSetChanged();
    }

    /**
     * Reconciles the rows with a download found in the session record. A success runs the full
     * onDownloadSuccess path using the path from DownloadManager, a failure rolls back through
     * onDownloadFailed, and a running or pending download relabels the row "Downloading". A -1 or
     * 0 status only redraws.
     */
    public void refreshList() {
        Logger2.debug("MyBookListAdapter", "within refreshList " + this.fragment.currentTabName);
        restorePendingDownload();
        int downloadStatus = getDownloadStatus(this.pendingDownloadId);
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            Logger2.debug("MyBookListAdapter", "within refreshList STATUS_SUCCESSFUL" + this.fragment.currentTabName);
            LibraryFragment.downloadingFlag = false;
            String localFilePath = getDownloadedFilePath(this.pendingDownloadId);
            onDownloadSuccess(this.pendingBookId, localFilePath);
            // The success branch returns before notifyDataSetChanged; the redraw comes later from
            // onDownloadCompleted when the background task finishes.
            this.session.setPendingDownload("");
            return;
        }
        if (downloadStatus == DownloadManager.STATUS_FAILED) {
            Logger2.debug("MyBookListAdapter", "within refreshList STATUS_FAILED" + this.fragment.currentTabName);
            LibraryFragment.downloadingFlag = false;
            onDownloadFailed(this.pendingBookId);
            resetPendingDownload();
            this.session.setPendingDownload("");
        } else if (downloadStatus == DownloadManager.STATUS_RUNNING || downloadStatus == DownloadManager.STATUS_PENDING) {
            Logger2.debug("MyBookListAdapter", "within refreshList STATUS_RUNNING || STATUS_PENDING");
            LibraryFragment.downloadingFlag = true;
            updateListItemStatus(this.pendingBookId, "Downloading");
        }
        notifyDataSetChanged();
    }

    /**
     * Each call creates new receiver objects and stores them in the fields that
     * unregisterReceivers uses. One receiver handles notification clicks, the other handles
     * DownloadManager's completion broadcast.
     */
    public void registerReceivers() {
        IntentFilter downloadClickFilter = new IntentFilter("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        this.downloadClickReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                intent.getLongArrayExtra("extra_click_download_ids");
                // A click is handled only when this instance has queued nothing. It then re-reads
                // the session record to relabel the row.
                if (MyBookListAdapter.this.currentDownloadId == -1) {
                    MyBookListAdapter.this.refreshDownloadState();
                }
            }
        };
        AppUtils.registerReceiver(this.context, this.downloadClickReceiver, downloadClickFilter, true);
        IntentFilter downloadCompleteFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        this.downloadCompleteReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The default of -1 applies when the broadcast carries no id. Such a broadcast can
                // only be handled by the branch where currentDownloadId is -1.
                long downloadId = intent.getLongExtra("extra_download_id", -1);

                if (MyBookListAdapter.this.currentDownloadId == -1) {
                    Logger2.debug("MyBookListAdapter", "within mDownloadCompleteReciever -1" + MyBookListAdapter.this.fragment.currentTabName);
                    LibraryFragment.downloadBookFlag = true;
                    // As on its first load, "All eBooks" finishes the pending download; the other
                    // tabs only relabel the row.
                    if (MyBookListAdapter.this.fragment.currentTabName.equalsIgnoreCase("All eBooks")) {
                        MyBookListAdapter.this.refreshList();
                    } else {
                        MyBookListAdapter.this.refreshDownloadState();
                    }
                } else if (MyBookListAdapter.this.currentDownloadId == downloadId) {
                    Logger2.debug("MyBookListAdapter", "within mDownloadCompleteReciever" + MyBookListAdapter.this.fragment.currentTabName);
                    LibraryFragment.downloadingFlag = false;

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(new long[]{downloadId});
                    Cursor c = MyBookListAdapter.this.downloadManager.query(query);
                    c.moveToFirst();
                    // No row means DownloadManager no longer knows the download. The row goes back
                    // to "Download" and the session record is dropped.
                    if (c.getCount() == 0) {
                        MyBookListAdapter.this.downloadManager.remove(new long[]{MyBookListAdapter.this.currentDownloadId});
                        MyBookListAdapter.this.updateListItemStatus(MyBookListAdapter.this.downloadingBookId, "Download");
                        MyBookListAdapter.this.session.setPendingDownload("");
                        MyBookListAdapter.this.notifyDataSetChanged();
                    } else {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String filePath = null;
                        if (fileUri != null) {
                            filePath = Uri.parse(fileUri).getPath();
                        }
                        // A missing local URI is handled as a failure before the status is read.
                        if (filePath == null) {
                            MyBookListAdapter.this.onDownloadFailed(MyBookListAdapter.this.downloadingBookId);
                            MyBookListAdapter.this.session.setPendingDownload("");
                            c.close();
                            return;
                        }
                        // Only STATUS_SUCCESSFUL and STATUS_FAILED are acted on. Any
                        // other status leaves the pending record in the session.
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                Logger2.debug("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_SUCCESSFUL" + MyBookListAdapter.this.fragment.currentTabName);
                                // downloadingBookId, not pendingBookId, names the book here
                                // because startDownload set it in this instance.
                                MyBookListAdapter.this.onDownloadSuccess(MyBookListAdapter.this.downloadingBookId, filePath);
                                MyBookListAdapter.this.session.setPendingDownload("");
                                break;
                            case DownloadManager.STATUS_FAILED:
                                Logger2.debug("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_FAILED" + MyBookListAdapter.this.fragment.currentTabName);
                                MyBookListAdapter.this.onDownloadFailed(MyBookListAdapter.this.downloadingBookId);
                                MyBookListAdapter.this.session.setPendingDownload("");
                                break;
                        }
                        c.close();
                    }
                }
            }
        };
        AppUtils.registerReceiver(this.context, this.downloadCompleteReceiver, downloadCompleteFilter, true);
    }

    @Override
    public int getItemCount() {
        return this.bookList.size();
    }

    /**
     * Ids equal positions, so a row's id changes whenever rows before it are removed or inserted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rewrites the store without entries whose galridex:resource.id equals the id. An entry missing
     * that key throws, and nothing is written. An empty store is left unwritten.
     */
    public void removeBookJsonFromDb(String bookIdExist) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String bookJsonArray = BookStorage.readBookData(this.applicationLevel.getUserId(), this.context).trim();
        try {
            if (bookJsonArray != null) {
                if (bookJsonArray.length() > 0) {
                    JSONArray bookArray = new JSONObject(bookJsonArray).getJSONArray("data");
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject bookJson = bookArray.getJSONObject(i);
                        if (!bookJson.getJSONObject("galridex:resource").getString("id").equals(bookIdExist)) {
                            jsonArray.put(bookJson);
                        }
                    }
                    jsonObject.put("data", jsonArray);
                    BookStorage.writeBookData(this.applicationLevel.getUserId(), this.context, jsonObject.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On "All eBooks" the new books are appended to the current list, which is created if null; on
     * other tabs the given list replaces it. Until batchLoaded is set, the "All eBooks" path also
     * calls refreshList to pick up a pending download, and refreshList does the redraw.
     */
    public void setBookList(ArrayList myBook) {
        if (this.fragment.currentTabName.equalsIgnoreCase("All eBooks")) {
            if (this.bookList != null) {
                this.bookList.addAll(myBook);
            } else {
                this.bookList = new ArrayList();
                this.bookList.addAll(myBook);
            }
        } else {
            this.bookList = myBook;
        }

        if (this.fragment.currentTabName.equalsIgnoreCase("All eBooks") && !batchLoaded) {
            refreshList();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends only on "All eBooks"; on other tabs the call is ignored. Unlike setBookList it never
     * calls refreshList, and bookList must already be non-null.
     */
    public void appendBooks(ArrayList books) {
        if (fragment.currentTabName.equalsIgnoreCase("All eBooks")) {
            this.bookList.addAll(books);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BookViewHolder)holder).bind((BookEntity) this.bookList.get(position),position,bookClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.library_book_list_row_view,parent,false);
        return new BookViewHolder(view);
    }

    /**
     * Relabels every row from a list of downloaded ids: a listed id gets "Remove" and any other
     * gets "Download", including rows marked "Downloading". It does not redraw, so the caller must
     * call notifyDataSetChanged. contains uses equals, so the list must hold the id strings
     * themselves.
     */
    public void updateDownloadStatuses(List downloadList){
        for (BookEntity book : (ArrayList<BookEntity>) this.bookList) {
            if (downloadList.contains(book.getBookIdExist()))
                book.setDonloadStatus("Remove");
            else
                book.setDonloadStatus("Download");
        }
    }

    /**
     * Holds one row's views. The read and download buttons are tagged with the row position, which
     * the click handlers use to index bookList.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbnailView;
        TextView authorView;
        Button readButton;
        Button downloadButton;
        BookViewHolder(View view){
            super(view);
            titleView=(TextView)view.findViewById(IdRes.library_book_title);
            thumbnailView=(ImageView)view.findViewById(IdRes.library_book_thumbnail);
            authorView=(TextView)view.findViewById(IdRes.library_book_author);
            readButton=(Button)view.findViewById(IdRes.library_button_read);
            downloadButton=(Button)view.findViewById(IdRes.library_button_download);
        }

        /**
         * Chooses how to open a book by its type. A "fixed" book opens offline when downloaded, is
         * refused when over its device limit with online reading off, and otherwise opens online
         * if there is a network. A "pdf" book opens only when downloaded; otherwise the limit
         * alert shows, and nothing happens under the limit. Any other type opens offline when
         * downloaded, online with a network, or shows an alert.
         */
        private void onReadClick(View view){
            Integer i = (Integer) view.getTag();
            // The tagged position is checked against the current size, since the list may have
            // shrunk after the row was bound.
            if (i.intValue() >= 0 && i.intValue() < MyBookListAdapter.this.bookList.size()) {
                if (((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue())).getBookType().equalsIgnoreCase("fixed") ) {
                    if (MyBookListAdapter.this.isBookDownloaded(((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue())).getBookIdExist())) {
                        MyBookListAdapter.this.fragment.openFixedBook((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue()), true);
                        return;
                    } else if (!MyBookListAdapter.this.canDownloadBook(((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue())).getBookIdExist()) && !MyBookListAdapter.this.readOnlineAllowed) {
                        AppUtils.showAlert(MyBookListAdapter.this.context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + MyBookListAdapter.this.supportEmail);
                        return;
                    } else if (AppUtils.isNetworkAvailable(MyBookListAdapter.this.context)) {
                        MyBookListAdapter.this.fragment.openFixedBook((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue()), false);
                        return;
                    } else {
                        AppUtils.showAlert(MyBookListAdapter.this.context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                        return;
                    }
                }else if (((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue())).getBookType().equalsIgnoreCase("pdf")) {
                    if (MyBookListAdapter.this.isBookDownloaded(((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue())).getBookIdExist())) {
                        MyBookListAdapter.this.fragment.openPdfBook((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue()));
                        return;
                    }

                    else if (!MyBookListAdapter.this.canDownloadBook(((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue())).getBookIdExist())) {
                        AppUtils.showAlert(MyBookListAdapter.this.context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + MyBookListAdapter.this.supportEmail);
                    }
                }
                else if (MyBookListAdapter.this.isBookDownloaded(((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue())).getBookIdExist())) {
                    Logger2.debug("Reflowreader", "Read Reflow book offline");
                    MyBookListAdapter.this.fragment.openReflowBook((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue()), true);
                    return;
                } else if (AppUtils.isNetworkAvailable(MyBookListAdapter.this.context)) {
                    Logger2.debug("Reflowreader", "Read Reflow book onLine");
                    MyBookListAdapter.this.fragment.openReflowBook((BookEntity) MyBookListAdapter.this.bookList.get(i.intValue()), false);
                    return;
                } else {
                    AppUtils.showAlert(MyBookListAdapter.this.context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                    return;
                }
            }
        }
        /**
         * Fills the row and installs fresh listeners on every bind, replacing those from the row's
         * previous book, because rows are recycled. On "All eBooks", binding the last row also
         * checks the pagination threshold until batchLoaded is set.
         */
        public void bind(final BookEntity book, final int position, final OnBookClickListener listener){

            if(MyBookListAdapter.this.fragment.currentTabName.equalsIgnoreCase("All eBooks") && isLastItem(position) && !batchLoaded){
                checkPaginationThreshold();
            }

            titleView.setText(book.getTitle());
            thumbnailView.setImageResource(DrawableRes.book_background);
            if (!(book.getAuthor() == null || book.getAuthor().equals("{}") || book.getAuthor().length() <= 0)) {
                this.authorView.setText(book.getAuthor());
            }
            this.readButton.setTag(Integer.valueOf(position));
            this.downloadButton.setTag(Integer.valueOf(position));
            this.downloadButton.setText(book.getDonloadStatus());
            if (book.getDonloadStatus().equals("Remove")) {
                this.downloadButton.setAlpha(0.75f);
            } else {
                this.downloadButton.setAlpha(0.99f);
            }
            // Fixed and PDF books hide the read button unless the label is "Remove"; other types
            // always show it.
            if ((book.getBookType().equalsIgnoreCase("fixed") || book.getBookType().equalsIgnoreCase("pdf")) && !book.getDonloadStatus().equals("Remove")) {
                this.readButton.setVisibility(View.GONE);
            } else {
                this.readButton.setVisibility(View.VISIBLE);
            }
            ((RequestBuilder) MyBookListAdapter.this.imageLoader.load(book.getThumbnailUrl()).placeholder(R.drawable.book_background)).transition(ImageOptions.defaultTransition()).into(thumbnailView);

             this.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    listener.onBookClick(book);
                }
            });

            this.readButton.setOnClickListener(this::onReadClick);
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int i = ((Integer) view.getTag()).intValue();
                    // The button's current text, not the entity's status, selects the action. A
                    // download in progress anywhere blocks both starting a download and removing a
                    // book.
                    if (isDownloadInProgress()) {
                        Toast.makeText(MyBookListAdapter.this.context, MyBookListAdapter.this.context.getString(StringRes.download_in_progress_alert), Toast.LENGTH_SHORT).show();
                    } else if (BookViewHolder.this.downloadButton.getText().equals("Download")) {
                        if (MyBookListAdapter.this.canDownloadBook(((BookEntity) MyBookListAdapter.this.bookList.get(i)).getBookIdExist())) {
                            if (AppUtils.isNetworkAvailable(MyBookListAdapter.this.context)) {
                                // Both the button and the entity are relabelled "Downloading"
                                // before the download is queued, so a later redraw keeps the new
                                // label.
                                BookViewHolder.this.downloadButton.setPressed(true);
                                BookViewHolder.this.downloadButton.setText("Downloading");
                                ((BookEntity) MyBookListAdapter.this.bookList.get(i)).setDonloadStatus("Downloading");
                                Logger2.debug("MyBookListAdapter", "onDownLoadButtonclicked");
                                MyBookListAdapter.this.onDownloadStart((BookEntity) MyBookListAdapter.this.bookList.get(i));
                                return;
                            }
                            Toast.makeText(MyBookListAdapter.this.context, "No internet connection.", Toast.LENGTH_LONG).show();
                        } else {
                            // downloadsPerBook is parsed again here only to show the limit in the
                            // message.
                            AppUtils.showAlert(MyBookListAdapter.this.context, "Download failed", " You have exceeded device limit for this book. You can download this book on " + Integer.parseInt(MyBookListAdapter.this.session.getString("downloadsPerBook")) + " device only. If you have any doubt, write to us on: " + MyBookListAdapter.this.supportEmail);
                        }
                    } else if (BookViewHolder.this.downloadButton.getText().equals("Remove")) {
                        if (AppUtils.isNetworkAvailable(MyBookListAdapter.this.context)) {
                            new AlertDialog.Builder(MyBookListAdapter.this.context).setTitle("Delete Book").setMessage("Do you really want to remove this eBook from this device ?").setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position read when the button was clicked is reused when
                                    // the dialog is confirmed; at that point the list is only
                                    // checked for being non-empty.
                                    if (MyBookListAdapter.this.bookList != null && MyBookListAdapter.this.bookList.size() > 0) {
                                        MyBookListAdapter.this.removeBook(((BookEntity) MyBookListAdapter.this.bookList.get(i)).getBookIdExist());
                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                            return;
                        }
                        Toast.makeText(MyBookListAdapter.this.context, "No internet connection. You need internet connection to remove book from the device.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Receives taps on the whole row, wired up in bind. The read and download buttons have their
     * own handlers.
     */
    public interface OnBookClickListener{
        void onBookClick(BookEntity selectedItem);
    }

}
