/*
 * Shows the signed-in user's courses in a grid, loads them from the server or from a locally saved
 * copy when offline, and decides what happens when a course is tapped. Loading runs in
 * CourseLoadTask. Its background step first uploads pending offline reports and progress through
 * syncOfflineData, then requests the course list with the selected category filters and refills
 * the shared courses list. Its onPostExecute switches on a status string to show the list, an
 * empty state, a no-connection state or an error toast. Before a course opens, onCourseDetails
 * runs profile checks that may send the user to verify email or phone, or to fill custom fields.
 * Archiving and the sync done before opening a course run as further AsyncTasks on the thread
 * pool, and they change the same courses list and adapter.
 */
package com.galridex.reader.fragments;

import AppResources.ColorRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.IntegerRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.MyCourseListAdapter;
import app.adapters.VerticalFilterAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.MyPackageCoursesActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.customviews.ViewTooltip;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.models.LibraryFilterModel;
import com.galridex.reader.models.VerticalFilter;
import com.galridex.reader.onboarding.activities.CustomFieldsActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.retrofit.ErrorDetails;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.BundleKeys;
import com.galridex.reader.utility.CategoryRepository;
import com.galridex.reader.utility.CourseDetailTask;
import com.galridex.reader.utility.SessionUtility;

import app.store.LibraryFragment;
import storage.BookStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's CourseActionListener, so MyCourseListAdapter calls back into
 * onCourseOpen, onCourseDetails, onCertificateDownload, onCourseArchive and onCourseUnarchive.
 * Raw-type warnings are suppressed because courses and filterItems are raw ArrayLists that are
 * cast to typed lists wherever they are iterated.
 */
@SuppressWarnings("rawtypes")
public class ReaderFragment extends Fragment implements MyCourseListAdapter.CourseActionListener {

    private LinearLayoutCompat emptyLayout;
    public static boolean needsReloadOnStart = false;
    /**
     * Static so it can be set outside the instance; onResume clears it and reloads, so a single
     * set triggers one reload in whichever instance resumes first.
     */
    public static boolean needsReloadOnResume = false;
    /**
     * When set, the next onResume copies each course's progress from the stored course response
     * into the matching entity, without a network request.
     */
    public static boolean needsProgressSync = false;
    private AppCompatTextView filtersLabel;
    private LinearLayout emptyDivider;
    private LinearLayout emptyDivider2;
    private RelativeLayout parentContainer;
    private ApplicationLevel appLevel;
    /**
     * Only one load runs at a time: loadCourses cancels the previous task before starting a new
     * one, and a cancelled AsyncTask never reaches onPostExecute.
     */
    private CourseLoadTask loadTask;
    private ArchiveCourseTask archiveTask;
    /**
     * The sync that runs before a non-sdcard course opens; a newer tap cancels the older task, so
     * only the latest course is opened.
     */
    private OfflineSyncTask courseDownloadTask;
    private CourseDetailTask offlineSyncRequest;
    private SessionUtility session;
    private Context hostContext;
    /**
     * Set in onAttach only when the context is an Activity; the store and browse buttons cast it
     * to HomeActivity.
     */
    public Activity hostActivity;
    public String courseType = "courses";
    /**
     * Taken from the IS_EMBEDDED argument in onCreateView. When true, loadCourses does nothing,
     * pull-to-refresh stops at once, the count and filter labels are hidden and no tooltip is
     * shown.
     */
    boolean isEmbedded = false;
    private AppCompatTextView coursesCountText;
    /**
     * Added to the course request only when it is non-empty.
     */
    private String searchQuery;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView courseRecycler;
    private MyCourseListAdapter courseAdapter;
    /**
     * Built from the comma-separated ids in the session, with whitespace around each comma
     * removed, and passed to every parseCourseEntity call; for example "a, b ,c" becomes [a, b,
     * c].
     */
    private List<String> courseIds = new ArrayList<String>();
    private View tooltipAnchor;
    private TextView noDataText;
    private TextView noDataText2;

    private TextView noDataText3;
    private Button emptyActionButton;
    private Button emptyActionButton2;
    private Button emptyActionButton3;
    private ImageView emptyIcon;
    private ProgressBar progressBar;
    /**
     * When non-empty, parseCourses leaves out any course whose _id appears anywhere inside this
     * string.
     */
    private String savedCourseOrder;
    /**
     * Limits the count and filter-label reveal in updateCourseList to the first successful load.
     */
    private Boolean firstLoad = true;
    /**
     * Set when the empty-state button opens coupon redemption; onResume clears it and reloads if
     * the list is still empty.
     */
    private boolean redeemPending = false;
    /**
     * Course id kept by onCourseOpen until the folder picker result arrives in onActivityResult.
     */
    private String pendingBookId = "";
    /**
     * List of BookEntity objects shared by all tasks. CourseLoadTask refills it on a worker
     * thread, ArchiveCourseTask removes from it, and onResume updates its progress values. It is
     * handed to the adapter again after each change.
     */
    private final ArrayList courses = new ArrayList();
    private RecyclerView selectedFiltersList;
    /**
     * Category filters, null until showFilterSheet loads them. The selected flag on each item
     * decides what buildFilterJson sends.
     */
    private ArrayList filterItems;
    /**
     * True when the config value primaryFieldPhone equals "true", ignoring case; read in
     * onCreateView.
     */
    private boolean phoneRequired = false;
    /**
     * While false and phone-first mode is on, both profile checks follow the phone-first order.
     */
    private boolean profileChecked = false;

    /**
     * Shows the spinner, then opens the sheet straight away if filters are already loaded.
     * Otherwise it loads them, and the callback stores them and tries again. On error only the
     * spinner is hidden. If the load returns an empty list, the spinner is hidden and no sheet
     * opens.
     */
    private void showFilterSheet() {
        progressBar.setVisibility(View.VISIBLE);
        // Filters that are already loaded are not fetched a second time.
        if (showFilterSheetIfAny()) return;
        CategoryRepository.INSTANCE.loadFilters(new CategoryRepository.FilterCallback() {
            @Override
            public void onError(ErrorDetails errorDetails) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(LibraryFilterModel result) {
                filterItems = (ArrayList) result.getVerticalFilters();
                showFilterSheetIfAny();
            }
        });
    }

    /**
     * Builds the queryData value from the selected filters. For example, two selected items with
     * filter values A and B give {"galridex:resource.galridex:filter1":["A","B"]}, while no
     * selection or no loaded filters give {}. If a JSON error occurs, an empty string is sent
     * instead.
     */
    private String buildFilterJson() {
        try {
            JSONObject filterJson = new JSONObject();
            JSONArray categoryArray = new JSONArray();
            if (filterItems != null && !filterItems.isEmpty()) {
                for (VerticalFilter item : (ArrayList<VerticalFilter>) filterItems) {
                    if (item.isSelected())
                        categoryArray.put(item.getId().getGalridexResourceGalridexFilter1());
                }
                // The key is added only when at least one filter is selected, so an unfiltered
                // request sends an empty object.
                if (categoryArray.length() >= 1)
                    filterJson.put("galridex:resource.galridex:filter1", categoryArray);
            }
            return filterJson.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Starts one screen for the first unmet requirement and returns true; callers stop on true.
     * The order is email verification, then phone verification, then custom fields. In phone-first
     * mode, while profileChecked is false, the phone-first order is used instead.
     */
    private boolean redirectIfProfileIncomplete() {
        if (session.isPhoneFirstEnabled() && !profileChecked)
            return redirectIfPhoneProfileIncomplete();
        String phone = session.getUserField("phone");
        if (session.isFeatureEnabled("userEmailVerify") && !session.getUserFlag("emailVerified")) {
            Intent verifyIntent = new Intent(getActivity(), EmailPhoneLoginActivity.class);
            verifyIntent.putExtra("IS_VERIFY_EMAIL", true);
            verifyIntent.putExtra("UPDATE_PROFILE", true);
            startActivity(verifyIntent);
            return true;
        }
        if (session.isFeatureEnabled("userMobileVerify") && !session.getUserFlag("phoneVerified")) {
            // When phone is the primary field and the number does not start with +91, phone
            // verification is not requested and false is returned at once, so the custom-fields
            // check is skipped as well.
            if (phoneRequired && !phone.startsWith("+91"))
                return false;
            Intent verifyIntent = new Intent(getActivity(), EmailPhoneLoginActivity.class);
            verifyIntent.putExtra("IS_VERIFY_PHONE", true);
            verifyIntent.putExtra("UPDATE_PROFILE", true);
            startActivity(verifyIntent);
            return true;
        }
        // Checks all custom fields, whereas the phone-first path checks only the required ones.
        if (!AppUtils.hasFilledCustomFields(getActivity())) {
            Intent fieldsIntent = new Intent(getActivity(), CustomFieldsActivity.class);
            fieldsIntent.putExtra("IS_PART_OF_COURSES", true);
            startActivity(fieldsIntent);
            return true;
        }
        return false;
    }

    // Phone-first login: phone verification (India only) is checked before email.
    private boolean redirectIfPhoneProfileIncomplete() {
        String phone = session.getUserField("phone");
        // Phone verification is requested only when the session country code is IN, ignoring case;
        // other countries fall through to the email check.
        if (session.isFeatureEnabled("userMobileVerify") && !session.getUserFlag("phoneVerified")
                && session.getCountryCode().equalsIgnoreCase("IN")) {
            String dialCode = AppUtils.getDialCode(getActivity(), phone);
            Intent verifyIntent = new Intent(getActivity(), EmailPhoneLoginActivity.class);
            verifyIntent.putExtra("IS_VERIFY_PHONE", true);
            verifyIntent.putExtra("UPDATE_PROFILE", true);
            // Every occurrence of the dial code from getDialCode is removed from the stored
            // number, so the verify screen receives the remaining local part.
            verifyIntent.putExtra("PHONE_NUMBER", phone.replace(dialCode, ""));
            startActivity(verifyIntent);
            return true;
        }
        if (session.isFeatureEnabled("userEmailVerify") && !session.getUserFlag("emailVerified")) {
            Intent verifyIntent = new Intent(getActivity(), EmailPhoneLoginActivity.class);
            verifyIntent.putExtra("IS_VERIFY_EMAIL", true);
            verifyIntent.putExtra("UPDATE_PROFILE", true);
            startActivity(verifyIntent);
            return true;
        }
        if (!AppUtils.hasFilledRequiredCustomFields(getActivity())) {
            Intent fieldsIntent = new Intent(getActivity(), CustomFieldsActivity.class);
            fieldsIntent.putExtra("IS_PART_OF_COURSES", true);
            startActivity(fieldsIntent);
            return true;
        }
        return false;
    }

    // Applies the same checks as redirectIfProfileIncomplete without starting any screen.
    private boolean isProfileComplete() {
        boolean phonePending = session.isFeatureEnabled("userMobileVerify") && !session.getUserFlag("phoneVerified");
        boolean emailPending = session.isFeatureEnabled("userEmailVerify") && !session.getUserFlag("emailVerified");
        if (session.isPhoneFirstEnabled() && !profileChecked)
            return !(phonePending && session.getCountryCode().equalsIgnoreCase("IN")) && !emailPending
                    && AppUtils.hasFilledRequiredCustomFields(getActivity());
        if (emailPending) return false;
        // Matches the early return in redirectIfProfileIncomplete. Pending phone verification
        // counts as complete only when phone is the primary field and the number lacks +91, and in
        // that case custom fields are not checked.
        if (phonePending) return phoneRequired && !session.getUserField("phone").startsWith("+91");
        return AppUtils.hasFilledCustomFields(getActivity());
    }

    /**
     * Pull-to-refresh handler. Embedded instances only stop the spinner, because loadCourses would
     * do nothing for them.
     */
    private void onRefresh() {
        if (isEmbedded) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        loadCourses();
    }

    private void onFilterClick(View view) {
        showFilterSheet();
    }

    private void onStoreButtonClick(View view) {
        // A non-empty defaultCourseURL opens in the course web screen. Otherwise the host activity
        // is cast to HomeActivity and switches to its store tab.
        String defaultCourseUrl = session.getConfigString("defaultCourseURL");
        if (!defaultCourseUrl.isEmpty()) {
            Intent webIntent = AppUtils.getCourseWebIntent(getActivity());
            webIntent.putExtra("COURSE_WEB_URL", defaultCourseUrl);
            startActivity(webIntent);
            return;
        }
        ((HomeActivity) hostActivity).openStoreTab();
    }

    private void onBrowseClick(View view) {
        ((HomeActivity) hostActivity).openCommunityTab();
    }

    /**
     * Used by the time-limit dialog that cannot be cancelled. It finishes the host activity and
     * then launches the device home screen in a new task, so the user leaves the app instead of
     * returning to the list.
     */
    private void exitToHome(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (getActivity() != null)
            getActivity().finish();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    /**
     * Starts a fresh CourseLoadTask on AsyncTask's default serial executor and cancels any task
     * already running, so an older load cannot overwrite the newer result's UI. Embedded instances
     * never load.
     */
    private void loadCourses() {
        if (!isEmbedded) {
            if (loadTask != null) loadTask.cancel(true);
            loadTask = new CourseLoadTask();
            loadTask.execute();
        }
    }

    // Opens the course passed to the host activity once the profile is complete.
    private void openPendingCourse() {
        // Uses the check that has no side effects, so no verification screen is launched from a
        // list update.
        if (isProfileComplete()) {
            try {
                if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("COURSE_ID"))) {
                    courseAdapter.showCourseDetails(getActivity().getIntent().getStringExtra("COURSE_ID"));
                    // The extra is cleared to an empty string, so later list updates do not open
                    // the same course again.
                    getActivity().getIntent().putExtra("COURSE_ID", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showExpiryBottomSheet(BookEntity course) {
        // The first argument tells the sheet whether the item is a package.
        ValidityExpiredBottomSheetFragment.Companion.newInstance(course.getCourseType().equalsIgnoreCase("package"), course.title, course.getWebUrlId())
                .show(requireActivity().getSupportFragmentManager(), "course_expiry_bottom_sheet");
    }

    /**
     * Always hides the spinner first. Returns true only when a non-empty filter list was shown,
     * which lets showFilterSheet skip the network load.
     */
    private boolean showFilterSheetIfAny() {
        progressBar.setVisibility(View.GONE);
        if (filterItems != null && filterItems.size() > 0) {
            LibraryFilterSheet.Companion.newInstance(filterItems).show(getChildFragmentManager(), "tag_sheet_transaction_fragment");
            return true;
        }
        return false;
    }

    private void showUnarchiveTooltip() {
        if (isEmbedded) return;
        // Anchored below the hidden tooltip view; it hides itself after 3000 ms or when tapped.
        ViewTooltip.on(hostActivity, tooltipAnchor)
                .autoHide(true, 3000L)
                .color(getResources().getColor(ColorRes.textColorPrimary))
                .corner(30)
                .clickToHide(true)
                .position(ViewTooltip.Position.BOTTOM)
                .text(appLevel.getLocalizedString(StringRes.unarchive_course_tooltip_msg, "unarchive_course_tooltip_msg"))
                .show();
    }

    /**
     * Dismissible warning shown when the time since the user was last online nears the allowed
     * limit.
     */
    private void showTimeErrorDialog(String message) {
        new AlertDialog.Builder(hostContext)
                .setTitle(appLevel.getLocalizedString(StringRes.time_error_label, "time_error_label"))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(appLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Blocking version: it cannot be cancelled, and its only button leaves the app through
     * exitToHome.
     */
    private void showTimeErrorAndExit(String message) {
        new AlertDialog.Builder(hostContext)
                .setTitle(appLevel.getLocalizedString(StringRes.time_error_label, "time_error_label"))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(appLevel.getLocalizedString(StringRes.ok, "ok"), this::exitToHome)
                .show();
    }

    /**
     * Chooses the empty-list layout. An embedded instance shows the generic no-results layout.
     * Otherwise the large icon appears, and the store prompt is hidden when both the store and the
     * storeCourses feature are off. When the store is available the prompt is shown, and builds
     * that pass the package-name check also get the access-code button and the community prompt.
     */
    private void updateEmptyState(int activeUserCount) {
        if (getArguments() != null && getArguments().getBoolean(BundleKeys.IS_EMBEDDED, false)) {
            emptyLayout.setVisibility(View.VISIBLE);
            courseRecycler.setVisibility(View.GONE);
            return;
        }
        courseRecycler.setVisibility(View.GONE);
        emptyIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_no_data_large));
        emptyIcon.setVisibility(View.VISIBLE);
        if (!session.isStoreEnabled() && !session.isFeatureEnabled("storeCourses")) {
            emptyActionButton2.setVisibility(View.GONE);
            noDataText2.setVisibility(View.GONE);
            emptyDivider.setVisibility(View.GONE);
            return;
        }
        emptyActionButton2.setText(appLevel.getLocalizedString(StringRes.gotostore, "gotostore"));
        noDataText2.setText(appLevel.getLocalizedString(StringRes.donthavecourse, "donthavecourse"));
        emptyActionButton2.setVisibility(View.VISIBLE);
        noDataText2.setVisibility(View.VISIBLE);
        if (getResources().getString(StringRes.packageName).contains("exampleacademy")) {
            noDataText.setText(getResources().getString(StringRes.no_course_message));
            emptyActionButton.setText(appLevel.getLocalizedString(StringRes.apply_access_code, "apply_access_code"));
            noDataText.setVisibility(View.VISIBLE);
            emptyActionButton.setVisibility(View.VISIBLE);
            emptyDivider.setVisibility(View.VISIBLE);
            // activeUserCount comes from the organisation count request in CourseLoadTask. It is 0
            // when that call failed, and also when this runs after the last course was archived.
            noDataText3.setText(getString(StringRes.discuss_with_learners_msg, Integer.valueOf(activeUserCount)));
            emptyActionButton3.setVisibility(View.VISIBLE);
            noDataText3.setVisibility(View.VISIBLE);
            emptyDivider2.setVisibility(View.VISIBLE);
            return;
        }
        noDataText.setVisibility(View.GONE);
        emptyActionButton.setVisibility(View.GONE);
        emptyDivider.setVisibility(View.GONE);
        emptyActionButton3.setVisibility(View.GONE);
        noDataText3.setVisibility(View.GONE);
        emptyDivider2.setVisibility(View.GONE);
    }

    /**
     * Opens the course's table of contents. IS_SAMPLE is always false here, and IS_DOWNLOADED is
     * true only on the sdcard membership path of onCourseDetails.
     */
    private void openCourseToc(BookEntity course, boolean isDownloaded) {
        Intent tocIntent = new Intent(getActivity(), CourseTocActivity2.class);
        tocIntent.putExtra("IS_DOWNLOADED", isDownloaded);
        tocIntent.putExtra("IS_ITEM_DOWNLOADABLE", course.isAllowOffLine());
        tocIntent.putExtra("TITLE", course.getTitle());
        tocIntent.putExtra("COURSE_ID", course.getBookId());
        tocIntent.putExtra("COURSE_TYPE", course.getCourseType());
        tocIntent.putExtra("IS_SAMPLE", false);
        tocIntent.putExtra("VALIDITY_TYPE", course.getValidityType());
        startActivity(tocIntent);
    }

    // Uploads locally stored course reports and offline progress to the server.
    private void syncOfflineData() {
        // With no auth token, the API config is reloaded first; a JSON failure there is logged and
        // the sync continues.
        if (appLevel.getAuthToken().isEmpty()) {
            try {
                ApiClient.loadConfig();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray reports = session.getCourseReports();
        if (reports != null && reports.length() > 0) {
            try {
                for (int i = 0; i < reports.length(); i++) {
                    JSONObject reportEntry = reports.getJSONObject(i);
                    // Only entries flagged IS_REPORT_UPDATED are sent. Because the catch sits
                    // outside the loop, one malformed entry stops the remaining entries from being
                    // sent.
                    if (reportEntry.optBoolean("IS_REPORT_UPDATED", false))
                        AppUtils.syncCourseReport(reportEntry.getJSONObject("report"), reportEntry.getString("course_id"), session);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> syncParams = new HashMap<>();
        String offlineData = session.getOfflineSessionData();
        // Empty data and data starting with "[" are not sent; only data that parses as a JSON
        // object is turned into the sync payload.
        if (!offlineData.isEmpty() && !offlineData.startsWith("[")) {
            try {
                syncParams.put("data", AppUtils.buildOfflineSyncPayload(new JSONObject(offlineData)).toString());
                ApiResponse syncResponse = ApiClient.post("courses/offline/sync", syncParams);
                // Local offline data is cleared only after a 200 response, so a failed upload is
                // tried again on the next sync.
                if (syncResponse != null && syncResponse.getStatusCode() == 200)
                    session.clearOfflineSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after a successful load. On the first load only, a list of more than 10 courses
     * reveals the count and filter label: 11 courses reveal them, 10 do not. Then the count text
     * and adapter are refreshed, and any course passed in the host intent is opened.
     */
    private void updateCourseList() {
        if (firstLoad) {
            firstLoad = false;
            if (courses.size() > 10) {
                coursesCountText.setVisibility(View.VISIBLE);
                filtersLabel.setVisibility(View.VISIBLE);
                // Any parent fragment is cast to LibraryFragment; its search bar is shown in place
                // of its title.
                if (getParentFragment() != null) {
                    ((LibraryFragment) getParentFragment()).searchLayout.setVisibility(View.VISIBLE);
                    ((LibraryFragment) getParentFragment()).titleLayout.setVisibility(View.GONE);
                }
            }
        }
        coursesCountText.setText(appLevel.getFormattedString(StringRes.your_courses, "your_courses", Integer.valueOf(courses.size())));
        courseAdapter.setCourses(courses);
        openPendingCourse();
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        appLevel = ApplicationLevel.getInstance();
        if (context instanceof Activity)
            hostActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.my_courses_fragment, container, false);
        phoneRequired = appLevel.getSessionUtility().getConfigString("primaryFieldPhone").equalsIgnoreCase("true");
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(IdRes.swipe_refresh_layout);
        parentContainer = (RelativeLayout) rootView.findViewById(IdRes.parent_container);
        selectedFiltersList = (RecyclerView) rootView.findViewById(IdRes.rv_selected_filters);
        courseRecycler = (RecyclerView) rootView.findViewById(IdRes.course_items_list);
        progressBar = (ProgressBar) rootView.findViewById(IdRes.course_progress_bar);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        emptyActionButton = (Button) rootView.findViewById(IdRes.no_content_button);
        emptyLayout = (LinearLayoutCompat) rootView.findViewById(IdRes.ll_empty);
        coursesCountText = (AppCompatTextView) rootView.findViewById(IdRes.txt_courses);
        noDataText2 = (TextView) rootView.findViewById(IdRes.no_data_text2);
        emptyActionButton2 = (Button) rootView.findViewById(IdRes.no_content_button2);
        emptyDivider = (LinearLayout) rootView.findViewById(IdRes.seprator);
        emptyIcon = (ImageView) rootView.findViewById(IdRes.empty_list_icon);
        noDataText3 = (TextView) rootView.findViewById(IdRes.no_data_text3);
        emptyActionButton3 = (Button) rootView.findViewById(IdRes.no_content_button3);
        emptyDivider2 = (LinearLayout) rootView.findViewById(IdRes.seprator2);
        tooltipAnchor = rootView.findViewById(IdRes.tooltip_view);
        filtersLabel = (AppCompatTextView) rootView.findViewById(IdRes.txt_filters);
        TextView noResultTitle = (AppCompatTextView) emptyLayout.findViewById(IdRes.txt_no_result_title);
        TextView noResultMessage = (AppCompatTextView) emptyLayout.findViewById(IdRes.txt_no_result_message);
        noResultTitle.setText(appLevel.getLocalizedString(StringRes.no_results_found, "no_results_found"));
        noResultMessage.setText(appLevel.getLocalizedString(StringRes.we_couldnt_find_what_youre_looking_for, "we_couldnt_find_what_youre_looking_for"));
        filtersLabel.setText(appLevel.getLocalizedString(StringRes.filters, "filters"));
        // The number of grid columns comes from an integer resource, so it can differ between
        // device configurations.
        courseRecycler.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(IntegerRes.store_courses_columns_count_list)));
        emptyIcon.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        emptyActionButton.setVisibility(View.GONE);
        session = SessionUtility.getInstance(hostContext);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        // One button serves two states, told apart by its displayed text. With the try-again label
        // it reloads when the network is up and does nothing otherwise. With any other label it
        // opens coupon redemption and sets redeemPending so onResume can reload.
        emptyActionButton.setOnClickListener(v -> {
            if (emptyActionButton.getText().toString().equalsIgnoreCase(appLevel.getLocalizedString(StringRes.try_again, "try_again"))) {
                if (AppUtils.isNetworkAvailable(hostContext))
                    loadCourses();
                return;
            }
            redeemPending = true;
            startActivity(new Intent(hostActivity, RedeemCouponActivity.class));
        });
        filtersLabel.setOnClickListener(this::onFilterClick);
        emptyActionButton2.setOnClickListener(this::onStoreButtonClick);
        emptyActionButton3.setOnClickListener(this::onBrowseClick);
        if (getArguments() != null)
            isEmbedded = getArguments().getBoolean(BundleKeys.IS_EMBEDDED, false);
        // Embedded instances hide the count and filter label, which updateCourseList would
        // otherwise reveal.
        if (isEmbedded) {
            coursesCountText.setVisibility(View.GONE);
            filtersLabel.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // On API 33 (TIRAMISU) and higher, the notification permission replaces the storage
        // permission rather than being added to it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissions = new String[]{android.Manifest.permission.POST_NOTIFICATIONS};

        if (getActivity() != null && !AppUtils.hasPermissions(getActivity(), permissions))
            ActivityCompat.requestPermissions(getActivity(), permissions, 1);

        if (getActivity() != null)
            getActivity().setTitle(appLevel.getLocalizedString(StringRes.mycourses, "mycourses"));

        if (!session.getCourseIds().isEmpty())
            courseIds = Arrays.asList(session.getCourseIds().split("\\s*,\\s*"));
        String userId1 = appLevel.getUserId();
        // The saved order is stored per user id. An empty value leaves savedCourseOrder null, so
        // parseCourses keeps every course.
        if (!session.getSavedOrder(userId1).isEmpty())
            savedCourseOrder = session.getSavedOrder(userId1);

        courseAdapter = new MyCourseListAdapter(this, hostContext, courses);
        courseRecycler.setAdapter(courseAdapter);
        if (courses.size() == 0)
            loadCourses();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        if (resCode == Activity.RESULT_OK && courseAdapter != null) {
            Uri uri = data.getData();
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            hostContext.grantUriPermission(hostContext.getPackageName(), uri, flags);
            hostContext.getContentResolver().takePersistableUriPermission(uri, flags);
            courseAdapter.importFromSdcard(uri, pendingBookId);
        }
        super.onActivityResult(reqCode, resCode, data);
    }

    @Override
    public void onResume() {
        // Handles up to three one-shot flags. Each is cleared before its work, so that work runs
        // once per set.
        super.onResume();
        if (redeemPending) {
            redeemPending = false;
            if (courses.size() == 0)
                loadCourses();
        }
        if (needsReloadOnResume) {
            needsReloadOnResume = false;
            loadCourses();
        }
        if (needsProgressSync) {
            needsProgressSync = false;
            try {
                // Reads the course response saved by CourseLoadTask, matches each cached _id to a
                // course in the list, and copies its progress, using 0 when progress is missing. A
                // missing or malformed cache is logged and the adapter is not refreshed.
                JSONArray cachedCourses = new JSONObject(BookStorage.getCourseData(appLevel.getUserId(), hostActivity))
                        .getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < cachedCourses.length(); i++) {
                    String cachedId = cachedCourses.getJSONObject(i).getString("_id");
                    int progress = cachedCourses.getJSONObject(i).optInt("progress", 0);
                    for (BookEntity course : (ArrayList<BookEntity>) courses) {
                        if (course.getBookId().equals(cachedId)) {
                            course.setCourseProgress(progress);
                            break;
                        }
                    }
                }
                courseAdapter.setCourses(courses);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        // Rebinds the existing list to the adapter before the fragment becomes visible; this is
        // skipped while the list is empty.
        if (courses.size() > 0)
            courseAdapter.setCourses(courses);
        super.onStart();
    }

    @Override
    public void onCourseOpen(BookEntity course) {
        pendingBookId = course.getBookId();
        Intent storageIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(storageIntent, 42);
    }

    @Override
    public void onCourseDetails(BookEntity course) {
        if (redirectIfProfileIncomplete()) return;

        if (course.getCourseType().equalsIgnoreCase("package")) {
            // An instalment date of 0 or less skips this check. A positive date with 0 or fewer
            // remaining days shows the expiry sheet instead of the package.
            if (course.getInstalmentValidTill() > 0 && AppUtils.getRemainingDays(course.getInstalmentValidTill()).intValue() <= 0) {
                showExpiryBottomSheet(course);
                return;
            }
            Intent packageIntent = new Intent(hostContext, MyPackageCoursesActivity.class);
            packageIntent.putExtra("PACKAGE_ID", course.getBookId());
            packageIntent.putExtra("PACKAGE_TITLE", course.getTitle());
            hostContext.startActivity(packageIntent);
            return;
        }

        if (!course.isAvailableOnAndroid()) {
            String notAvailable = appLevel.getLocalizedString(StringRes.course_not_available_on_device_alert, "course_not_available_on_device_alert");
            Toast.makeText(hostContext, notAvailable, Toast.LENGTH_SHORT).show();
            return;
        }

        String noNetwork = appLevel.getLocalizedString(StringRes.nointernet, "nointernet");
        // An expired course that is not on sale only shows a toast; one still on sale shows the
        // expiry sheet, which offers renewal.
        if (course.isExpired()) {
            if (!course.isAvailableForMarket()) {
                String expiredMsg = appLevel.getLocalizedString(StringRes.course_expired_msg, "course_expired_msg");
                Toast.makeText(hostContext, expiredMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            showExpiryBottomSheet(course);
            return;
        }

        if (course.getCourseType().equalsIgnoreCase("sdcard")) {
            // Membership courses open directly as downloaded. Downloadable courses need the
            // network to show the import dialog and show the activation alert otherwise. Any other
            // sdcard course shows the download error.
            if (courseAdapter.isMembershipCourse(course.getBookId())) {
                openCourseToc(course, true);
            } else if (courseAdapter.canDownloadCourse(course.getBookId())) {
                if (AppUtils.isNetworkAvailable(hostContext))
                    courseAdapter.showImportDialog(course);
                else
                    courseAdapter.showActivationAlert();
            } else
                courseAdapter.showDownloadError();
        } else {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (courseDownloadTask != null) courseDownloadTask.cancel(true);
                courseDownloadTask = new OfflineSyncTask(course);
                // Runs on the thread pool, so it does not wait behind a course load on the serial
                // executor.
                courseDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                String sdcardPath = session.getDownloadPath("normal");
                Log.d("File", sdcardPath);
                File reportFile;
                // Offline, the course still opens when course_toc.json exists under the download
                // path, then the user id, then the course id. With no download path set, or no
                // such file, the no-internet toast is shown.
                if (sdcardPath.length() > 0) {
                    String filePath = sdcardPath + File.separator + appLevel.getUserId() + File.separator + course.getBookId() + File.separator + "course_toc.json";
                    Log.d("File", "File Path: " + filePath);
                    reportFile = new File(filePath);
                    try {
                        if (reportFile.exists()) {
                            openCourseToc(course, false);
                            return;
                        }
                        Log.d("File", "File does not exist: " + filePath);
                    } catch (Exception fileError) {
                        Log.e("File", "Error accessing file: " + fileError.getMessage());
                        fileError.printStackTrace();
                    }
                }
                showToast(noNetwork);
            }
        }
    }

    @Override
    public void onCertificateDownload(String bookId, int position) {
        // Only the latest request runs: any earlier CourseDetailTask is cancelled before a new one
        // starts for this book.
        if (offlineSyncRequest != null) offlineSyncRequest.cancel(true);
        offlineSyncRequest = new CourseDetailTask(hostContext, bookId);
        offlineSyncRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCourseUnarchive(String bookId, int position) {
    }

    @Override
    public void onCourseArchive(String bookId, int position) {
        // Each archive request runs to completion, so every result is handled.
        archiveTask = new ArchiveCourseTask(position, bookId);
        // The thread pool lets an archive run alongside a course load instead of queuing behind it
        // on the serial executor.
        archiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears every selection, hides the chip row and reloads without filters. Expects filterItems
     * to be loaded.
     */
    public void resetFilters() {
        for (VerticalFilter item : (ArrayList<VerticalFilter>) filterItems)
            item.setSelected(false);
        selectedFiltersList.setVisibility(View.GONE);
        loadCourses();
    }

    /**
     * Rebuilds the horizontal chip row from the selected filters, hiding it when none are
     * selected, and reloads so the request uses the new selection.
     */
    public void showSelectedFilters() {
        selectedFiltersList.setVisibility(View.GONE);
        ArrayList<VerticalFilter> chosen = new ArrayList<>();
        for (VerticalFilter item : (ArrayList<VerticalFilter>) filterItems)
            if (item.isSelected()) chosen.add(item);
        if (!chosen.isEmpty()) selectedFiltersList.setVisibility(View.VISIBLE);
        VerticalFilterAdapter adapter = new VerticalFilterAdapter(this, chosen);
        selectedFiltersList.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
        selectedFiltersList.setAdapter(adapter);
        loadCourses();
    }

    public void deselectFilter(VerticalFilter item, ArrayList chosenList) {
        // Matches by id, so the passed item may be a different object from the one in filterItems.
        for (VerticalFilter filter : (ArrayList<VerticalFilter>) filterItems)
            if (filter.getId().equals(item.getId())) {
                filter.setSelected(false);
                break;
            }
        // The chip row is hidden when the caller's list has at most one entry.
        if (chosenList.size() <= 1)
            selectedFiltersList.setVisibility(View.GONE);
        loadCourses();
    }

    /**
     * Background load. doInBackground records the outcome in status and activeUserCount, and
     * onPostExecute switches on status, which holds the same value that doInBackground returned.
     */
    public class CourseLoadTask extends AsyncTask<Void, String, String> {
        String status = "";
        /**
         * Filled only on the empty-list path; it feeds the community prompt in updateEmptyState.
         */
        int activeUserCount = 0;

        protected String doInBackground(Void... params) {
            if (AppUtils.isNetworkAvailable(hostContext)) {
                // Pending offline data is uploaded before the list is fetched, so the fetched list
                // reflects that progress.
                syncOfflineData();

                // Starts with an empty body and the default code. If the request throws, this
                // object is kept, so the checks below still run.
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("type", "courses");
                urlParams.put("queryData", buildFilterJson());
                urlParams.put("categoryLevel", "1");
                urlParams.put("isVerticalFilters", "false");
                // A single page of up to 500 courses from offset 0.
                urlParams.put("limit", "500");
                urlParams.put("skip", "0");
                urlParams.put("apiVersion", "5");

                if (!TextUtils.isEmpty(searchQuery))
                    urlParams.put("searchQuery", searchQuery);

                try {
                    response = ApiClient.get("v1/users/circleData/get", urlParams, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    status = "false";
                }

                // The server reports a mismatched session with this exact body text. It is
                // returned at once so that onPostExecute signs the user out.
                if (response.getBody().equals("Auth token do not match")) {
                    status = "Auth token do not match";
                    return status;
                }

                if (response.getStatusCode() == 200) {
                    parseCourses(response.getBody());
                    if (courses.size() > 0) {
                        // Only a response that yields courses is saved for offline use. An empty
                        // result instead fetches the organisation's active-user count for the
                        // empty-state message.
                        BookStorage.saveCourseData(appLevel.getUserId(), hostActivity, response.getBody());
                        status = "true";
                    } else {
                        urlParams.clear();
                        try {
                            // A failed or non-200 count request leaves activeUserCount at 0;
                            // status is no_data either way.
                            ApiResponse countResponse = ApiClient.get("organizations/" + appLevel.getOrganisationId() + "/activeUsers/count", urlParams, true);
                            if (countResponse.getStatusCode() == 200) {
                                JSONObject countJson = new JSONObject(countResponse.getBody());
                                activeUserCount = countJson.getInt("count");
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        status = "no_data";
                    }
                } else
                    status = "false";
            } else {
                // Offline, the last saved response is parsed. status ends as true if courses is
                // non-empty afterwards, and otherwise as no_internet. That includes courses kept
                // from an earlier load when the saved copy is empty, because the list is not
                // cleared then.
                String offlineData = BookStorage.getCourseData(appLevel.getUserId(), hostActivity);
                status = offlineData.trim();
                if (status.isEmpty()) {
                    status = "no_data";
                } else {
                    parseCourses(status);
                }
                if (courses.size() > 0)
                    status = "true";
                else
                    status = "no_internet";
            }
            return status;
        }

        private void parseCourses(final String responseBody) {
            // Runs on the worker thread and replaces the contents of the list the adapter holds.
            // The list is cleared only after data.data is found, so a malformed body leaves the
            // previous courses in place.
            try {
                JSONObject wrapper = new JSONObject(responseBody);
                JSONObject dataObj = wrapper.getJSONObject("data");
                JSONArray courseList = dataObj.getJSONArray("data");
                courses.clear();
                if (savedCourseOrder == null || savedCourseOrder.isEmpty()) {
                    for (int i = 0; i < courseList.length(); i++) {
                        if (getActivity() != null)
                            courses.add(AppUtils.parseCourseEntity(session, courseList.getJSONObject(i), courseIds));
                    }
                } else {
                    // With a saved order, a course is left out when its _id occurs anywhere in
                    // savedCourseOrder. For example, the order "c1,c2" drops c1 and c2 but keeps
                    // c3.
                    for (int i = 0; i < courseList.length(); i++) {
                        if (!savedCourseOrder.contains(courseList.getJSONObject(i).getString("_id"))) {
                            if (getActivity() != null)
                                courses.add(AppUtils.parseCourseEntity(session, courseList.getJSONObject(i), courseIds));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the spinner, then changes views only while the fragment is still attached.
         */
        protected void onPostExecute(final String result) {
            progressBar.setVisibility(View.GONE);
            if (isAdded()) {
                swipeRefresh.setRefreshing(false);

                switch (status) {
                    case "Auth token do not match":
                        // Signs the user out through handleAuthTokenMismatch and finishes the host
                        // activity.
                        cancel(true);
                        AppUtils.handleAuthTokenMismatch(hostContext);
                        if (getActivity() != null)
                            getActivity().finish();
                        break;
                    case "true":
                        updateCourseList();
                        courseRecycler.setVisibility(View.VISIBLE);
                        emptyIcon.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                        emptyActionButton.setVisibility(View.GONE);
                        emptyActionButton2.setText(appLevel.getLocalizedString(StringRes.gotostore, "gotostore"));
                        noDataText2.setText(appLevel.getLocalizedString(StringRes.donthavecourse, "donthavecourse"));
                        emptyActionButton2.setVisibility(View.GONE);
                        noDataText2.setVisibility(View.GONE);
                        emptyDivider.setVisibility(View.GONE);
                        emptyActionButton3.setVisibility(View.GONE);
                        noDataText3.setVisibility(View.GONE);
                        emptyDivider2.setVisibility(View.GONE);
                        if (AppUtils.isNetworkAvailable(hostContext))
                            session.refreshSession();
                        // After a successful load, the days since the user was last online are
                        // checked against the config value daysWithoutOnline. For example, with a
                        // limit of 30, 27 days shows the warning (27 > 25) and 31 days forces an
                        // exit. A limit of 0 or an unset limit turns the check off, and so does an
                        // empty last-online time.
                        String lastOnline = session.getLastOnlineTime();
                        if (!lastOnline.isEmpty()) {
                            long lastActiveTime = Long.parseLong(lastOnline);
                            long currentTime = System.currentTimeMillis();
                            long diffTime = currentTime - lastActiveTime;
                            long daysOffline = TimeUnit.MILLISECONDS.toDays(diffTime);
                            String allowedDaysStr = session.getConfigString("daysWithoutOnline");
                            int allowedDays = allowedDaysStr.isEmpty() ? 0 : Integer.parseInt(allowedDaysStr);
                            if (allowedDays == 0) break;
                            if (daysOffline > allowedDays) {
                                showTimeErrorAndExit(appLevel.getLocalizedString(StringRes.days_without_login_forced_msg, "days_without_login_forced_msg"));
                                return;
                            }
                            int warningDays = allowedDays - 5;
                            if (daysOffline > warningDays) {
                                showTimeErrorDialog(appLevel.getLocalizedString(StringRes.days_without_login_flexible_msg, "days_without_login_flexible_msg"));
                                return;
                            }
                        }
                        break;
                    // The empty-state layout is drawn without the container's background.
                    case "no_data":
                        parentContainer.setBackground(null);
                        updateEmptyState(activeUserCount);
                        break;
                    // Shows the no-connection layout. Its try-again button is the same one whose
                    // handler in onCreateView reloads when the network returns.
                    case "no_internet":
                        parentContainer.setBackground(null);
                        courseRecycler.setVisibility(View.GONE);
                        emptyIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_no_connection_large));
                        noDataText.setText(appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"));
                        emptyActionButton.setText(appLevel.getLocalizedString(StringRes.try_again, "try_again"));
                        emptyIcon.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                        emptyActionButton.setVisibility(View.VISIBLE);
                        emptyActionButton2.setVisibility(View.GONE);
                        noDataText2.setVisibility(View.GONE);
                        emptyDivider.setVisibility(View.GONE);
                        emptyActionButton3.setVisibility(View.GONE);
                        noDataText3.setVisibility(View.GONE);
                        emptyDivider2.setVisibility(View.GONE);
                        break;
                    // "false" and any other status show a generic error toast.
                    default:
                        Toast.makeText(hostContext, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides earlier no-data text and shows the spinner while the load runs.
            noDataText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the archive request for one course. On success it removes the course locally and shows
     * a confirmation.
     */
    public class ArchiveCourseTask extends AsyncTask<Void, String, String> {
        int position = 0;
        String bookId = "";

        public ArchiveCourseTask(int position, String courseId) {
            this.position = position;
            bookId = courseId;
        }

        protected String doInBackground(Void... params) {
            // Any path that does not set another value reports "false", which shows the generic
            // error toast.
            String status = "false";
            if (AppUtils.isNetworkAvailable(hostContext)) {
                ApiResponse response;
                Map<String, String> urlParams = new HashMap<>();
                try {
                    response = ApiClient.post("courses/" + bookId + "/archive", urlParams);
                    // Same session-mismatch text as in CourseLoadTask; it leads to the same
                    // sign-out.
                    if (response.getBody().equals("Auth token do not match")) {
                        status = "Auth token do not match";
                        return status;
                    }
                    status = response.getStatusCode() == 200 ? "true" : "false";
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    status = "false";
                }
            } else {
                status = "no_internet";
            }
            return status;
        }

        protected void onPostExecute(final String result) {
            progressBar.setVisibility(View.GONE);
            if (isAdded()) {
                switch (result) {
                    case "Auth token do not match":
                        cancel(true);
                        AppUtils.handleAuthTokenMismatch(hostContext);
                        if (getActivity() != null)
                            getActivity().finish();
                        break;
                    case "true":
                        try {
                            // The course's locally stored record is removed first; a JSON error
                            // there is logged, and the list is updated anyway.
                            session.removeCourseRecord(appLevel.getUserId(), bookId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The course is found by its id, because another archive or a reload in
                        // between could shift its position.
                        for (int i = 0; i < courses.size(); i++)
                            if (((BookEntity) courses.get(i)).getBookId().equals(bookId)) {
                                courses.remove(i);
                                break;
                            }
                        courseAdapter.setCourses(courses);
                        // Archiving the last course shows the empty state with a count of 0.
                        if (courses.size() == 0) updateEmptyState(0);
                        String msg = appLevel.getLocalizedString(StringRes.archive_course_success_msg, "archive_course_success_msg");
                        showToast(msg);
                        // The unarchive tooltip appears only while the session reports it has not
                        // been shown; resetTooltipFlag is called after every successful archive.
                        if (!session.isTooltipShown()) showUnarchiveTooltip();
                        session.resetTooltipFlag();
                        break;
                    case "no_internet":
                        msg = appLevel.getLocalizedString(StringRes.nointernet, "nointernet");
                        showToast(msg);
                        break;
                    case "false":
                        msg = appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong");
                        showToast(msg);
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uploads pending offline data before an online course opens. doInBackground always returns
     * "true", so the course opens even when the sync fails.
     */
    private class OfflineSyncTask extends AsyncTask<Void, String, String> {
        BookEntity course;

        public OfflineSyncTask(BookEntity course) {
            this.course = course;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            syncOfflineData();
            return "true";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is detached or the host is finishing, the course is not opened.
            if (!isAdded() || requireActivity().isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // IS_DOWNLOADED is false because this path opens the course online.
            openCourseToc(course, false);
        }

    }

}
