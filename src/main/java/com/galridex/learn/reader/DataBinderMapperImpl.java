/*
 * Maps an Android layout resource ID and the root view inflated from it to the typed data binding
 * object for that layout. A static table turns each R.layout ID into a small internal number from
 * 1 to 73. getDataBinder switches on that number, checks the root view's tag against the tag
 * string expected for that layout, and builds the matching binding class. For one layout it also
 * accepts a landscape tag. Layouts absent from the table yield null, and collectDependencies names
 * three further mappers from other packages. The table is filled once in a static initializer and
 * only read afterwards.
 */
package com.galridex.learn.reader;

import com.galridex.reader.R;
import app.databinding.AssessmentBindingImpl;
import app.databinding.FrameLayoutBindingImpl;
import app.databinding.ActivityBlockedUsersBindingImpl;
import app.databinding.ChangePasswordBindingImpl;
import app.databinding.TimerBinding;
import app.databinding.MeetingRoomBinding;
import app.databinding.ActivityCreateNewAccountBinding;
import app.databinding.ProgressHeaderBinding;
import app.databinding.ActivityEmailPhoneLoginBinding;
import app.databinding.ActivityLargeScaleWebinarBinding;
import app.databinding.ActivityLargeScaleWebinarLandBinding;
import app.databinding.ActivityQuizOverviewBinding;
import app.databinding.ActivityReportBlockBinding;
import app.databinding.SearchBinding;
import app.databinding.ActivityYtLiveBinding;
import app.databinding.ReviewFormBindingImpl;
import app.databinding.AssessmentInstructionDialogFragmentBinding;
import app.databinding.AssessmentLeftFragment2Binding;
import app.databinding.BottomsheetAddRemoveBookmarkBinding;
import app.databinding.BottomsheetCertificateLockedBinding;
import app.databinding.ChapterDialogBindingImpl;
import app.databinding.PlanDetailBindingImpl;
import app.databinding.RatingReviewBindingImpl;
import app.databinding.DeleteConfirmBinding;
import app.databinding.FilterSheetBinding;
import app.databinding.BottomsheetPaymentOptionBinding;
import app.databinding.BottomsheetPickPlanBinding;
import app.databinding.WebViewSheetBinding;
import app.databinding.DialogCodeAppliedBinding;
import app.databinding.DialogLeaveLlhlsMeetingConfirmationBinding;
import app.databinding.DialogLoginRequiredBinding;
import app.databinding.DialogMarketingConsentBinding;
import app.databinding.DialogMembershipBinding;
import app.databinding.DialogReportBlockBinding;
import app.databinding.DownloadQualityBottomSheetBinding;
import app.databinding.ConfirmDialogBindingImpl;
import app.databinding.FragmentBillingDetailsBinding;
import app.databinding.CheckoutDetailsBindingImpl;
import app.databinding.FragmentCommunityBinding;
import app.databinding.FragmentCommunityLockedBinding;
import app.databinding.FragmentDrawerBinding;
import app.databinding.FragmentLibraryBinding;
import app.databinding.PollBindingImpl;
import app.databinding.CheckoutSummaryBindingImpl;
import app.databinding.ErrorStateBinding;
import app.databinding.FragmentPromoCodesBinding;
import app.databinding.FragmentQuizSummaryBinding;
import app.databinding.FragmentStoreOldBinding;
import app.databinding.FragmentWebinarSearchBinding;
import app.databinding.UserCardBindingImpl;
import app.databinding.DateFieldBindingImpl;
import app.databinding.ItemFieldInputLayoutBinding;
import app.databinding.ItemFieldInputLayoutBillingDetailsBinding;
import app.databinding.ItemFieldListPickerBinding;
import app.databinding.ItemFieldListPickerBillingDetailsBinding;
import app.databinding.ItemFieldPhoneNumberBinding;
import app.databinding.RadioButtonBindingImpl2;
import app.databinding.RadioButtonBindingImpl;
import app.databinding.RadioSelectionBinding;
import app.databinding.ItemFieldUploadBindingImpl;
import app.databinding.SingleTextBinding;
import app.databinding.LanguageSelectionDialogFragmentBinding;
import app.databinding.LayoutProgressLightBinding;
import app.databinding.QuestionViewDialogFragmentBinding;
import app.databinding.QuitQuizDialogFragmentBinding;
import app.databinding.QuizSectionBindingImpl;
import app.databinding.ReaderSettingLayoutNewBinding;
import app.databinding.FragmentPollBinding;
import app.databinding.PollAnswerBindingImpl;
import app.databinding.PollAnswerItemBindingImpl;
import app.databinding.RecyclerItemPollOptionBinding;
import app.databinding.RecyclerLanguageItemBinding;
import app.databinding.ReportErrorDialogFragmentBinding;
import app.databinding.SectionInfoDialogFragmentBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass of the androidx DataBinderMapper whose overrides resolve this module's layouts. All
 * mapping data lives in static fields, so instances hold no state of their own and any number of
 * them behave alike. Adding a layout needs three matching edits: a new LAYOUT_ constant, a put in
 * the static block and a case in the single-view getDataBinder. If the put or the case is missing,
 * that layout resolves to null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal layout numbers run from 1 to 73 without gaps or repeats, one per layout this mapper
   * knows. The value 0 is never used because SparseIntArray.get returns 0 for a key it does not
   * hold. getDataBinder relies on that to tell known layouts from unknown ones, so no constant may
   * be set to 0 or below.
   */
  private static final int LAYOUT_ACTIVITYASSESSMENTPLAYER2 = 1;

  /**
   * Each constant is used in two places: as the value stored for its R.layout key in the static
   * block, and as a case label in the single-view getDataBinder. The constants are private, so
   * renumbering only has to keep the values positive and distinct.
   */
  private static final int LAYOUT_ACTIVITYBILLINGDETAILSNEW = 2;

  private static final int LAYOUT_ACTIVITYBLOCKEDUSERS = 3;

  private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 4;

  private static final int LAYOUT_ACTIVITYCLXLIVECLASS = 5;

  private static final int LAYOUT_ACTIVITYCREATENEWACCOUNT = 6;

  private static final int LAYOUT_ACTIVITYCUSTOMFIELDS = 7;

  private static final int LAYOUT_ACTIVITYDYTELIVECLASS = 8;

  private static final int LAYOUT_ACTIVITYEMAILPHONELOGIN = 9;

  /**
   * One internal number serves both the portrait and landscape variants of
   * activity_large_scale_webinar. The view tag, not the layout ID, picks between them in
   * getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYLARGESCALEWEBINAR = 10;

  private static final int LAYOUT_ACTIVITYQUIZOVERVIEW = 11;

  private static final int LAYOUT_ACTIVITYREPORTBLOCK = 12;

  private static final int LAYOUT_ACTIVITYSEARCH = 13;

  private static final int LAYOUT_ACTIVITYYTLIVE = 14;

  private static final int LAYOUT_ADDREVIEWBOTTOMSHEET = 15;

  private static final int LAYOUT_ASSESSMENTINSTRUCTIONDIALOGFRAGMENT = 16;

  private static final int LAYOUT_ASSESSMENTLEFTFRAGMENT2 = 17;

  private static final int LAYOUT_BOTTOMSHEETADDREMOVEBOOKMARK = 18;

  private static final int LAYOUT_BOTTOMSHEETCERTIFICATELOCKED = 19;

  private static final int LAYOUT_BOTTOMSHEETCHAPTERLOCKED = 20;

  private static final int LAYOUT_BOTTOMSHEETCOURSEEXPIRED = 21;

  private static final int LAYOUT_BOTTOMSHEETCOURSEREVIEW = 22;

  private static final int LAYOUT_BOTTOMSHEETDOWNLOADCONFIRMATION = 23;

  private static final int LAYOUT_BOTTOMSHEETLIBRARYFILTER = 24;

  private static final int LAYOUT_BOTTOMSHEETPAYMENTOPTION = 25;

  private static final int LAYOUT_BOTTOMSHEETPICKPLAN = 26;

  private static final int LAYOUT_CUSTOMWEBVIEWFRAGMENT = 27;

  private static final int LAYOUT_DIALOGCODEAPPLIED = 28;

  private static final int LAYOUT_DIALOGLEAVELLHLSMEETINGCONFIRMATION = 29;

  private static final int LAYOUT_DIALOGLOGINREQUIRED = 30;

  private static final int LAYOUT_DIALOGMARKETINGCONSENT = 31;

  private static final int LAYOUT_DIALOGMEMBERSHIP = 32;

  private static final int LAYOUT_DIALOGREPORTBLOCK = 33;

  private static final int LAYOUT_DOWNLOADQUALITYBOTTOMSHEET = 34;

  private static final int LAYOUT_FRAGMENTALREADYENROLLED = 35;

  private static final int LAYOUT_FRAGMENTBILLINGDETAILS = 36;

  private static final int LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2 = 37;

  private static final int LAYOUT_FRAGMENTCOMMUNITY = 38;

  private static final int LAYOUT_FRAGMENTCOMMUNITYLOCKED = 39;

  private static final int LAYOUT_FRAGMENTDRAWER = 40;

  private static final int LAYOUT_FRAGMENTLIBRARY = 41;

  private static final int LAYOUT_FRAGMENTLLHLSPOLL = 42;

  private static final int LAYOUT_FRAGMENTPAYMENTDETAILS = 43;

  private static final int LAYOUT_FRAGMENTPAYMENTFAILED = 44;

  /**
   * This constant's case sits near the end of the switch rather than in numeric order. A Java
   * switch dispatches by value, so where a case label appears has no effect on which branch runs.
   */
  private static final int LAYOUT_FRAGMENTPOLL = 45;

  private static final int LAYOUT_FRAGMENTPROMOCODES = 46;

  private static final int LAYOUT_FRAGMENTQUIZSUMMARY = 47;

  private static final int LAYOUT_FRAGMENTSTOREOLD = 48;

  private static final int LAYOUT_FRAGMENTWEBINARSEARCH = 49;

  private static final int LAYOUT_ITEMBLOCKEDUSER = 50;

  private static final int LAYOUT_ITEMFIELDDATE = 51;

  private static final int LAYOUT_ITEMFIELDINPUTLAYOUT = 52;

  private static final int LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS = 53;

  private static final int LAYOUT_ITEMFIELDLISTPICKER = 54;

  private static final int LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS = 55;

  private static final int LAYOUT_ITEMFIELDPHONENUMBER = 56;

  private static final int LAYOUT_ITEMFIELDRADIOBUTTON = 57;

  private static final int LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS = 58;

  private static final int LAYOUT_ITEMFIELDRADIOGROUP = 59;

  private static final int LAYOUT_ITEMFIELDUPLOADIMAGE = 60;

  private static final int LAYOUT_ITEMMEMBERSHIPCHECKLIST = 61;

  private static final int LAYOUT_LANGUAGESELECTIONDIALOGFRAGMENT = 62;

  private static final int LAYOUT_LAYOUTPROGRESSLIGHT = 63;

  private static final int LAYOUT_QUESTIONVIEWDIALOGFRAGMENT = 64;

  private static final int LAYOUT_QUITQUIZDIALOGFRAGMENT = 65;

  private static final int LAYOUT_QUIZSECTION = 66;

  private static final int LAYOUT_READERSETTINGLAYOUTNEW = 67;

  /**
   * Two poll answer layouts get separate numbers here and separate binding classes below, so the
   * right one must be used when adding or moving poll layouts.
   */
  private static final int LAYOUT_RECYCLERITEMLLHLSPOLLANSWER = 68;

  private static final int LAYOUT_RECYCLERITEMPOLLANSWER = 69;

  private static final int LAYOUT_RECYCLERITEMPOLLOPTION = 70;

  private static final int LAYOUT_RECYCLERLANGUAGEITEM = 71;

  private static final int LAYOUT_REPORTERRORDIALOGFRAGMENT = 72;

  /**
   * Highest internal number; it equals the count of layouts and the initial capacity given to the
   * lookup table below.
   */
  private static final int LAYOUT_SECTIONINFODIALOGFRAGMENT = 73;

  /**
   * Keyed by R.layout resource ID and valued by the internal numbers above. The 73 passed in is
   * only an initial capacity matching the number of puts, so the array need not grow while the
   * static block fills it. Being static, final and private, the one table is shared by every
   * instance and is only written during class initialization.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(73);

  static {
    // Runs once when the class is initialized, before any getDataBinder call can read the table. A
    // duplicate key would overwrite the earlier value, so each R.layout ID must appear only once.
    // For example, R.layout.activity_search is stored with value 13, which later selects the
    // LAYOUT_ACTIVITYSEARCH case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_assessment_player2, LAYOUT_ACTIVITYASSESSMENTPLAYER2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_billing_details_new, LAYOUT_ACTIVITYBILLINGDETAILSNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_blocked_users, LAYOUT_ACTIVITYBLOCKEDUSERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_clx_live_class, LAYOUT_ACTIVITYCLXLIVECLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_new_account, LAYOUT_ACTIVITYCREATENEWACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_fields, LAYOUT_ACTIVITYCUSTOMFIELDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dyte_live_class, LAYOUT_ACTIVITYDYTELIVECLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_email_phone_login, LAYOUT_ACTIVITYEMAILPHONELOGIN);
    // Only one put is needed for the large scale webinar, because Android gives a layout's
    // landscape variant the same R.layout ID as the base layout; the tag tells them apart later.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_large_scale_webinar, LAYOUT_ACTIVITYLARGESCALEWEBINAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_quiz_overview, LAYOUT_ACTIVITYQUIZOVERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_report_block, LAYOUT_ACTIVITYREPORTBLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_yt_live, LAYOUT_ACTIVITYYTLIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_review_bottom_sheet, LAYOUT_ADDREVIEWBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assessment_instruction_dialog_fragment, LAYOUT_ASSESSMENTINSTRUCTIONDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assessment_left_fragment2, LAYOUT_ASSESSMENTLEFTFRAGMENT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_add_remove_bookmark, LAYOUT_BOTTOMSHEETADDREMOVEBOOKMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_certificate_locked, LAYOUT_BOTTOMSHEETCERTIFICATELOCKED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_chapter_locked, LAYOUT_BOTTOMSHEETCHAPTERLOCKED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_course_expired, LAYOUT_BOTTOMSHEETCOURSEEXPIRED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_course_review, LAYOUT_BOTTOMSHEETCOURSEREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_download_confirmation, LAYOUT_BOTTOMSHEETDOWNLOADCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_library_filter, LAYOUT_BOTTOMSHEETLIBRARYFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_payment_option, LAYOUT_BOTTOMSHEETPAYMENTOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_pick_plan, LAYOUT_BOTTOMSHEETPICKPLAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_webview_fragment, LAYOUT_CUSTOMWEBVIEWFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_code_applied, LAYOUT_DIALOGCODEAPPLIED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_leave_llhls_meeting_confirmation, LAYOUT_DIALOGLEAVELLHLSMEETINGCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_login_required, LAYOUT_DIALOGLOGINREQUIRED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_marketing_consent, LAYOUT_DIALOGMARKETINGCONSENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_membership, LAYOUT_DIALOGMEMBERSHIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_report_block, LAYOUT_DIALOGREPORTBLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.download_quality_bottom_sheet, LAYOUT_DOWNLOADQUALITYBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_already_enrolled, LAYOUT_FRAGMENTALREADYENROLLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_billing_details, LAYOUT_FRAGMENTBILLINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_billing_details_checkout_v2, LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_community, LAYOUT_FRAGMENTCOMMUNITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_community_locked, LAYOUT_FRAGMENTCOMMUNITYLOCKED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_drawer, LAYOUT_FRAGMENTDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_library, LAYOUT_FRAGMENTLIBRARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_llhls_poll, LAYOUT_FRAGMENTLLHLSPOLL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_details, LAYOUT_FRAGMENTPAYMENTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_failed, LAYOUT_FRAGMENTPAYMENTFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_poll, LAYOUT_FRAGMENTPOLL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_promo_codes, LAYOUT_FRAGMENTPROMOCODES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_quiz_summary, LAYOUT_FRAGMENTQUIZSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_store_old, LAYOUT_FRAGMENTSTOREOLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_webinar_search, LAYOUT_FRAGMENTWEBINARSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_blocked_user, LAYOUT_ITEMBLOCKEDUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_date, LAYOUT_ITEMFIELDDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_input_layout, LAYOUT_ITEMFIELDINPUTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_input_layout_billing_details, LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_list_picker, LAYOUT_ITEMFIELDLISTPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_list_picker_billing_details, LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_phone_number, LAYOUT_ITEMFIELDPHONENUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_button, LAYOUT_ITEMFIELDRADIOBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_button_billing_details, LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_group, LAYOUT_ITEMFIELDRADIOGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_upload_image, LAYOUT_ITEMFIELDUPLOADIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_membership_checklist, LAYOUT_ITEMMEMBERSHIPCHECKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.language_selection_dialog_fragment, LAYOUT_LANGUAGESELECTIONDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_progress_light, LAYOUT_LAYOUTPROGRESSLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_view_dialog_fragment, LAYOUT_QUESTIONVIEWDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quit_quiz_dialog_fragment, LAYOUT_QUITQUIZDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quiz_section, LAYOUT_QUIZSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reader_setting_layout_new, LAYOUT_READERSETTINGLAYOUTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_llhls_poll_answer, LAYOUT_RECYCLERITEMLLHLSPOLLANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_poll_answer, LAYOUT_RECYCLERITEMPOLLANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_poll_option, LAYOUT_RECYCLERITEMPOLLOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_language_item, LAYOUT_RECYCLERLANGUAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_error_dialog_fragment, LAYOUT_REPORTERRORDIALOGFRAGMENT);
    // Last put. After it the table holds 73 entries, one per constant, and nothing adds to it
    // later.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.section_info_dialog_fragment, LAYOUT_SECTIONINFODIALOGFRAGMENT);
  }

  /**
   * Resolves a single root view. It looks up the internal number for layoutId, requires the view
   * to carry a tag, then lets the case for that number compare the tag with its expected string
   * and build the binding. The component argument is passed unchanged to the binding constructor.
   * A match returns a new binding. A known layout with a non-matching tag throws
   * IllegalArgumentException, and one with no tag throws RuntimeException. A layoutId not in the
   * table returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown IDs come back as 0, the SparseIntArray.get default, which no constant uses.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only known layouts reach the tag check. An unknown ID skips it, so an untagged view from
    // some other layout is not an error here and simply yields null.
    if(localizedLayoutId > 0) {
      // The tag is read once and kept as an Object. Each case calls equals on its string literal,
      // so a tag of any non-String type never matches and ends in that case's
      // IllegalArgumentException rather than a cast failure.
      final Object tag = view.getTag();
      // A known layout with a null tag fails here, before the switch, with a RuntimeException
      // rather than the per-layout IllegalArgumentException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every internal number from 1 to 73 has a case, and each case either returns or throws. So
      // no known layout falls through to the null return after the switch.
      switch(localizedLayoutId) {
        // Example: a view from activity_assessment_player2 tagged
        // "layout/activity_assessment_player2_0" gets an AssessmentBindingImpl. The same view
        // tagged "layout/other_0" throws, naming the layout and echoing the received tag.
        case  LAYOUT_ACTIVITYASSESSMENTPLAYER2: {
          if ("layout/activity_assessment_player2_0".equals(tag)) {
            return new AssessmentBindingImpl(component, view);
          }
          // The message names the layout and appends the received tag's string form. That shows
          // which layout or variant the view actually carried.
          throw new IllegalArgumentException("The tag for activity_assessment_player2 is invalid. Received: " + tag);
        }
        // The type built here is FrameLayoutBindingImpl, so callers must cast the result to that
        // class rather than one named after activity_billing_details_new.
        case  LAYOUT_ACTIVITYBILLINGDETAILSNEW: {
          if ("layout/activity_billing_details_new_0".equals(tag)) {
            return new FrameLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_billing_details_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLOCKEDUSERS: {
          if ("layout/activity_blocked_users_0".equals(tag)) {
            return new ActivityBlockedUsersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_blocked_users is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          if ("layout/activity_change_password_0".equals(tag)) {
            return new ChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
        }
        // For activity_clx_live_class the binding built is MeetingRoomBinding. Code that casts the
        // result for this layout must expect that class.
        case  LAYOUT_ACTIVITYCLXLIVECLASS: {
          if ("layout/activity_clx_live_class_0".equals(tag)) {
            return new MeetingRoomBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_clx_live_class is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREATENEWACCOUNT: {
          if ("layout/activity_create_new_account_0".equals(tag)) {
            return new ActivityCreateNewAccountBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_new_account is invalid. Received: " + tag);
        }
        // activity_custom_fields yields ProgressHeaderBinding, so casts for this layout must
        // target that class.
        case  LAYOUT_ACTIVITYCUSTOMFIELDS: {
          if ("layout/activity_custom_fields_0".equals(tag)) {
            return new ProgressHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_fields is invalid. Received: " + tag);
        }
        // activity_dyte_live_class yields TimerBinding, so casts for this layout must target that
        // class.
        case  LAYOUT_ACTIVITYDYTELIVECLASS: {
          if ("layout/activity_dyte_live_class_0".equals(tag)) {
            return new TimerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dyte_live_class is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEMAILPHONELOGIN: {
          if ("layout/activity_email_phone_login_0".equals(tag)) {
            return new ActivityEmailPhoneLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_email_phone_login is invalid. Received: " + tag);
        }
        // Two tags are accepted for this layout. "layout/activity_large_scale_webinar_0" gives
        // ActivityLargeScaleWebinarBinding, and "layout-land/activity_large_scale_webinar_0" gives
        // ActivityLargeScaleWebinarLandBinding. The resource folder the view came from therefore
        // decides the binding type. Callers should hold the result as ViewDataBinding or test it
        // with instanceof before casting. Any other tag throws.
        case  LAYOUT_ACTIVITYLARGESCALEWEBINAR: {
          if ("layout/activity_large_scale_webinar_0".equals(tag)) {
            return new ActivityLargeScaleWebinarBinding(component, view);
          }
          // Checked only after the portrait tag fails to match. The two strings differ in their
          // prefix, so swapping the order of the checks would not change any outcome.
          if ("layout-land/activity_large_scale_webinar_0".equals(tag)) {
            return new ActivityLargeScaleWebinarLandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_large_scale_webinar is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUIZOVERVIEW: {
          if ("layout/activity_quiz_overview_0".equals(tag)) {
            return new ActivityQuizOverviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_quiz_overview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREPORTBLOCK: {
          if ("layout/activity_report_block_0".equals(tag)) {
            return new ActivityReportBlockBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_report_block is invalid. Received: " + tag);
        }
        // Example: layoutId R.layout.activity_search gives internal number 13 from the table, this
        // case runs, and a tag of "layout/activity_search_0" produces a SearchBinding.
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new SearchBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYYTLIVE: {
          if ("layout/activity_yt_live_0".equals(tag)) {
            return new ActivityYtLiveBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_yt_live is invalid. Received: " + tag);
        }
        // add_review_bottom_sheet yields ReviewFormBindingImpl, so casts for this layout must
        // target that class.
        case  LAYOUT_ADDREVIEWBOTTOMSHEET: {
          if ("layout/add_review_bottom_sheet_0".equals(tag)) {
            return new ReviewFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_review_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSESSMENTINSTRUCTIONDIALOGFRAGMENT: {
          if ("layout/assessment_instruction_dialog_fragment_0".equals(tag)) {
            return new AssessmentInstructionDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for assessment_instruction_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSESSMENTLEFTFRAGMENT2: {
          if ("layout/assessment_left_fragment2_0".equals(tag)) {
            return new AssessmentLeftFragment2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for assessment_left_fragment2 is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETADDREMOVEBOOKMARK: {
          if ("layout/bottomsheet_add_remove_bookmark_0".equals(tag)) {
            return new BottomsheetAddRemoveBookmarkBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_add_remove_bookmark is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETCERTIFICATELOCKED: {
          if ("layout/bottomsheet_certificate_locked_0".equals(tag)) {
            return new BottomsheetCertificateLockedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_certificate_locked is invalid. Received: " + tag);
        }
        // bottomsheet_chapter_locked yields ChapterDialogBindingImpl, so casts for this layout
        // must target that class.
        case  LAYOUT_BOTTOMSHEETCHAPTERLOCKED: {
          if ("layout/bottomsheet_chapter_locked_0".equals(tag)) {
            return new ChapterDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_chapter_locked is invalid. Received: " + tag);
        }
        // bottomsheet_course_expired yields PlanDetailBindingImpl, so casts for this layout must
        // target that class.
        case  LAYOUT_BOTTOMSHEETCOURSEEXPIRED: {
          if ("layout/bottomsheet_course_expired_0".equals(tag)) {
            return new PlanDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_course_expired is invalid. Received: " + tag);
        }
        // bottomsheet_course_review yields RatingReviewBindingImpl, so casts for this layout must
        // target that class.
        case  LAYOUT_BOTTOMSHEETCOURSEREVIEW: {
          if ("layout/bottomsheet_course_review_0".equals(tag)) {
            return new RatingReviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_course_review is invalid. Received: " + tag);
        }
        // bottomsheet_download_confirmation yields DeleteConfirmBinding, so casts for this layout
        // must target that class.
        case  LAYOUT_BOTTOMSHEETDOWNLOADCONFIRMATION: {
          if ("layout/bottomsheet_download_confirmation_0".equals(tag)) {
            return new DeleteConfirmBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_download_confirmation is invalid. Received: " + tag);
        }
        // bottomsheet_library_filter yields FilterSheetBinding, so casts for this layout must
        // target that class.
        case  LAYOUT_BOTTOMSHEETLIBRARYFILTER: {
          if ("layout/bottomsheet_library_filter_0".equals(tag)) {
            return new FilterSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_library_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETPAYMENTOPTION: {
          if ("layout/bottomsheet_payment_option_0".equals(tag)) {
            return new BottomsheetPaymentOptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_payment_option is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETPICKPLAN: {
          if ("layout/bottomsheet_pick_plan_0".equals(tag)) {
            return new BottomsheetPickPlanBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_pick_plan is invalid. Received: " + tag);
        }
        // custom_webview_fragment yields WebViewSheetBinding, so casts for this layout must target
        // that class.
        case  LAYOUT_CUSTOMWEBVIEWFRAGMENT: {
          if ("layout/custom_webview_fragment_0".equals(tag)) {
            return new WebViewSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_webview_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCODEAPPLIED: {
          if ("layout/dialog_code_applied_0".equals(tag)) {
            return new DialogCodeAppliedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_code_applied is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLEAVELLHLSMEETINGCONFIRMATION: {
          if ("layout/dialog_leave_llhls_meeting_confirmation_0".equals(tag)) {
            return new DialogLeaveLlhlsMeetingConfirmationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_leave_llhls_meeting_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLOGINREQUIRED: {
          if ("layout/dialog_login_required_0".equals(tag)) {
            return new DialogLoginRequiredBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_login_required is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMARKETINGCONSENT: {
          if ("layout/dialog_marketing_consent_0".equals(tag)) {
            return new DialogMarketingConsentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_marketing_consent is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEMBERSHIP: {
          if ("layout/dialog_membership_0".equals(tag)) {
            return new DialogMembershipBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_membership is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGREPORTBLOCK: {
          if ("layout/dialog_report_block_0".equals(tag)) {
            return new DialogReportBlockBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_report_block is invalid. Received: " + tag);
        }
        case  LAYOUT_DOWNLOADQUALITYBOTTOMSHEET: {
          if ("layout/download_quality_bottom_sheet_0".equals(tag)) {
            return new DownloadQualityBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for download_quality_bottom_sheet is invalid. Received: " + tag);
        }
        // fragment_already_enrolled yields ConfirmDialogBindingImpl, so casts for this layout must
        // target that class.
        case  LAYOUT_FRAGMENTALREADYENROLLED: {
          if ("layout/fragment_already_enrolled_0".equals(tag)) {
            return new ConfirmDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_already_enrolled is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBILLINGDETAILS: {
          if ("layout/fragment_billing_details_0".equals(tag)) {
            return new FragmentBillingDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_billing_details is invalid. Received: " + tag);
        }
        // fragment_billing_details_checkout_v2 yields CheckoutDetailsBindingImpl, unlike
        // fragment_billing_details just above, which yields FragmentBillingDetailsBinding.
        case  LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2: {
          if ("layout/fragment_billing_details_checkout_v2_0".equals(tag)) {
            return new CheckoutDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_billing_details_checkout_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCOMMUNITY: {
          if ("layout/fragment_community_0".equals(tag)) {
            return new FragmentCommunityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_community is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCOMMUNITYLOCKED: {
          if ("layout/fragment_community_locked_0".equals(tag)) {
            return new FragmentCommunityLockedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_community_locked is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDRAWER: {
          if ("layout/fragment_drawer_0".equals(tag)) {
            return new FragmentDrawerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIBRARY: {
          if ("layout/fragment_library_0".equals(tag)) {
            return new FragmentLibraryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_library is invalid. Received: " + tag);
        }
        // fragment_llhls_poll yields PollBindingImpl, a different class from the
        // FragmentPollBinding that fragment_poll yields further down.
        case  LAYOUT_FRAGMENTLLHLSPOLL: {
          if ("layout/fragment_llhls_poll_0".equals(tag)) {
            return new PollBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_llhls_poll is invalid. Received: " + tag);
        }
        // fragment_payment_details yields CheckoutSummaryBindingImpl, so casts for this layout
        // must target that class.
        case  LAYOUT_FRAGMENTPAYMENTDETAILS: {
          if ("layout/fragment_payment_details_0".equals(tag)) {
            return new CheckoutSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_details is invalid. Received: " + tag);
        }
        // fragment_payment_failed yields ErrorStateBinding, so casts for this layout must target
        // that class.
        case  LAYOUT_FRAGMENTPAYMENTFAILED: {
          if ("layout/fragment_payment_failed_0".equals(tag)) {
            return new ErrorStateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROMOCODES: {
          if ("layout/fragment_promo_codes_0".equals(tag)) {
            return new FragmentPromoCodesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_promo_codes is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTQUIZSUMMARY: {
          if ("layout/fragment_quiz_summary_0".equals(tag)) {
            return new FragmentQuizSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_quiz_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTOREOLD: {
          if ("layout/fragment_store_old_0".equals(tag)) {
            return new FragmentStoreOldBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_store_old is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBINARSEARCH: {
          if ("layout/fragment_webinar_search_0".equals(tag)) {
            return new FragmentWebinarSearchBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_webinar_search is invalid. Received: " + tag);
        }
        // item_blocked_user yields UserCardBindingImpl, so casts for this layout must target that
        // class.
        case  LAYOUT_ITEMBLOCKEDUSER: {
          if ("layout/item_blocked_user_0".equals(tag)) {
            return new UserCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_blocked_user is invalid. Received: " + tag);
        }
        // item_field_date yields DateFieldBindingImpl, so casts for this layout must target that
        // class.
        case  LAYOUT_ITEMFIELDDATE: {
          if ("layout/item_field_date_0".equals(tag)) {
            return new DateFieldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_date is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDINPUTLAYOUT: {
          if ("layout/item_field_input_layout_0".equals(tag)) {
            return new ItemFieldInputLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_input_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS: {
          if ("layout/item_field_input_layout_billing_details_0".equals(tag)) {
            return new ItemFieldInputLayoutBillingDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_input_layout_billing_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDLISTPICKER: {
          if ("layout/item_field_list_picker_0".equals(tag)) {
            return new ItemFieldListPickerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_list_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS: {
          if ("layout/item_field_list_picker_billing_details_0".equals(tag)) {
            return new ItemFieldListPickerBillingDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_list_picker_billing_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDPHONENUMBER: {
          if ("layout/item_field_phone_number_0".equals(tag)) {
            return new ItemFieldPhoneNumberBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_phone_number is invalid. Received: " + tag);
        }
        // item_field_radio_button yields RadioButtonBindingImpl2. The billing-details variant in
        // the next case yields RadioButtonBindingImpl. Keep the two classes apart when casting
        // results for these layouts.
        case  LAYOUT_ITEMFIELDRADIOBUTTON: {
          if ("layout/item_field_radio_button_0".equals(tag)) {
            return new RadioButtonBindingImpl2(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_button is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS: {
          if ("layout/item_field_radio_button_billing_details_0".equals(tag)) {
            return new RadioButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_button_billing_details is invalid. Received: " + tag);
        }
        // item_field_radio_group yields RadioSelectionBinding, so casts for this layout must
        // target that class.
        case  LAYOUT_ITEMFIELDRADIOGROUP: {
          if ("layout/item_field_radio_group_0".equals(tag)) {
            return new RadioSelectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDUPLOADIMAGE: {
          if ("layout/item_field_upload_image_0".equals(tag)) {
            return new ItemFieldUploadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_upload_image is invalid. Received: " + tag);
        }
        // item_membership_checklist yields SingleTextBinding, so casts for this layout must target
        // that class.
        case  LAYOUT_ITEMMEMBERSHIPCHECKLIST: {
          if ("layout/item_membership_checklist_0".equals(tag)) {
            return new SingleTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_membership_checklist is invalid. Received: " + tag);
        }
        case  LAYOUT_LANGUAGESELECTIONDIALOGFRAGMENT: {
          if ("layout/language_selection_dialog_fragment_0".equals(tag)) {
            return new LanguageSelectionDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for language_selection_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROGRESSLIGHT: {
          if ("layout/layout_progress_light_0".equals(tag)) {
            return new LayoutProgressLightBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_progress_light is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONVIEWDIALOGFRAGMENT: {
          if ("layout/question_view_dialog_fragment_0".equals(tag)) {
            return new QuestionViewDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for question_view_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_QUITQUIZDIALOGFRAGMENT: {
          if ("layout/quit_quiz_dialog_fragment_0".equals(tag)) {
            return new QuitQuizDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for quit_quiz_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_QUIZSECTION: {
          if ("layout/quiz_section_0".equals(tag)) {
            return new QuizSectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quiz_section is invalid. Received: " + tag);
        }
        case  LAYOUT_READERSETTINGLAYOUTNEW: {
          if ("layout/reader_setting_layout_new_0".equals(tag)) {
            return new ReaderSettingLayoutNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for reader_setting_layout_new is invalid. Received: " + tag);
        }
        // Case for internal number 45, placed out of numeric order, which has no effect on
        // dispatch. fragment_poll yields FragmentPollBinding.
        case  LAYOUT_FRAGMENTPOLL: {
          if ("layout/fragment_poll_0".equals(tag)) {
            return new FragmentPollBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_poll is invalid. Received: " + tag);
        }
        // recycler_item_llhls_poll_answer yields PollAnswerBindingImpl. The next case,
        // recycler_item_poll_answer, yields PollAnswerItemBindingImpl instead.
        case  LAYOUT_RECYCLERITEMLLHLSPOLLANSWER: {
          if ("layout/recycler_item_llhls_poll_answer_0".equals(tag)) {
            return new PollAnswerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_item_llhls_poll_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERITEMPOLLANSWER: {
          if ("layout/recycler_item_poll_answer_0".equals(tag)) {
            return new PollAnswerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_item_poll_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERITEMPOLLOPTION: {
          if ("layout/recycler_item_poll_option_0".equals(tag)) {
            return new RecyclerItemPollOptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_item_poll_option is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERLANGUAGEITEM: {
          if ("layout/recycler_language_item_0".equals(tag)) {
            return new RecyclerLanguageItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_language_item is invalid. Received: " + tag);
        }
        case  LAYOUT_REPORTERRORDIALOGFRAGMENT: {
          if ("layout/report_error_dialog_fragment_0".equals(tag)) {
            return new ReportErrorDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for report_error_dialog_fragment is invalid. Received: " + tag);
        }
        // Final case, for internal number 73. Any layout added later needs its own case, or it
        // falls out of the switch and returns null.
        case  LAYOUT_SECTIONINFODIALOGFRAGMENT: {
          if ("layout/section_info_dialog_fragment_0".equals(tag)) {
            return new SectionInfoDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for section_info_dialog_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is absent from the table, since every case returns or throws.
    // Null here tells the caller this mapper does not own the layout; it does not mean the view
    // was rejected.
    return null;
  }

  /**
   * Overload for a binding that spans several root views. No layout in this table is resolved
   * here: after its checks it returns null in every case. It still applies the tag rule to the
   * first view of a known layout, so an untagged root fails the same way as in the single-view
   * overload.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so the read of views[0] below always
    // has an element to read.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view overload; 0 means the layout is not in this table.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Whether or not the layout is known and tagged, the result is null; the only other outcome is
    // the RuntimeException above.
    return null;
  }

  /**
   * Returns further mappers: one from the androidx base adapters library and one each from two
   * other packages. Each mapper and the list itself are created new on every call, so callers may
   * keep or modify the list without touching this class. The list's initial capacity of 3 matches
   * the three adds, so it does not resize while being filled.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.community.DataBinderMapperImpl());
    result.add(new paytm.assist.easypay.easypay.appinvoke.DataBinderMapperImpl());
    return result;
  }
}
