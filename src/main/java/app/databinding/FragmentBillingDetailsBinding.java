/*
 * Binds the billing details form: the GST checkbox, the GST fields (GSTIN, company name, address,
 * state), a progress bar, and the submit and cancel buttons. mapBindings fills a 20-slot array
 * from the id map below. Because NoVariablesBinding takes no views, the private constructor casts
 * each slot into a final field of its own.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import com.galridex.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Binds fragment_billing_details, with the views its screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class FragmentBillingDetailsBinding extends NoVariablesBinding {

  /**
   * Each id's number is its array slot: R.id.gst_state_input is 15, so bindings[15] becomes
   * gstStateInput. No field reads slot 0.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.scroll_view, 1);
    sViewsWithIds.put(R.id.ll_main, 2);
    sViewsWithIds.put(R.id.gst_checkbox_row, 3);
    sViewsWithIds.put(R.id.gst_checkbox, 4);
    sViewsWithIds.put(R.id.gst_section, 5);
    sViewsWithIds.put(R.id.gst_hint, 6);
    sViewsWithIds.put(R.id.gst_fields, 7);
    sViewsWithIds.put(R.id.gstin_card, 8);
    sViewsWithIds.put(R.id.gstin_input, 9);
    sViewsWithIds.put(R.id.company_name_card, 10);
    sViewsWithIds.put(R.id.company_name_input, 11);
    sViewsWithIds.put(R.id.address_card, 12);
    sViewsWithIds.put(R.id.address_input, 13);
    sViewsWithIds.put(R.id.gst_state_container, 14);
    sViewsWithIds.put(R.id.gst_state_input, 15);
    sViewsWithIds.put(R.id.gst_state_error, 16);
    sViewsWithIds.put(R.id.upload_progress, 17);
    sViewsWithIds.put(R.id.submit_button, 18);
    sViewsWithIds.put(R.id.cancel_button, 19);
  }

  /**
   * These fields are set once in the private constructor and stay null when mapBindings finds no
   * view with that id.
   */
  public final NestedScrollView scrollView;
  public final LinearLayout llMain;
  public final LinearLayout gstCheckboxRow;
  public final CheckBox gstCheckbox;
  public final LinearLayout gstSection;
  public final TextView gstHint;
  public final LinearLayout gstFields;
  public final MaterialCardView gstinCard;
  public final AppCompatEditText gstinInput;
  public final MaterialCardView companyNameCard;
  public final AppCompatEditText companyNameInput;
  public final MaterialCardView addressCard;
  public final AppCompatEditText addressInput;
  public final LinearLayout gstStateContainer;
  public final AutoCompleteTextView gstStateInput;
  public final TextView gstStateError;
  public final ProgressBar uploadProgress;
  public final Button submitButton;
  public final Button cancelButton;

  public FragmentBillingDetailsBinding(DataBindingComponent bindingComponent, View root) {
    // The size 20 is one more than the highest slot, 19; a new id needs both a map entry and a
    // larger size here.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
  }

  private FragmentBillingDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The super call must come first, so any code the super constructor runs sees these fields
    // still null.
    super(bindingComponent, root, 0
        );
    // Each cast must match the view's class in the layout. The inputs are AppCompatEditText and
    // the state field is an AutoCompleteTextView, so changing a view's class there raises a
    // ClassCastException here.
    this.scrollView = (NestedScrollView) bindings[1];
    this.llMain = (LinearLayout) bindings[2];
    this.gstCheckboxRow = (LinearLayout) bindings[3];
    this.gstCheckbox = (CheckBox) bindings[4];
    this.gstSection = (LinearLayout) bindings[5];
    this.gstHint = (TextView) bindings[6];
    this.gstFields = (LinearLayout) bindings[7];
    this.gstinCard = (MaterialCardView) bindings[8];
    this.gstinInput = (AppCompatEditText) bindings[9];
    this.companyNameCard = (MaterialCardView) bindings[10];
    this.companyNameInput = (AppCompatEditText) bindings[11];
    this.addressCard = (MaterialCardView) bindings[12];
    this.addressInput = (AppCompatEditText) bindings[13];
    this.gstStateContainer = (LinearLayout) bindings[14];
    this.gstStateInput = (AutoCompleteTextView) bindings[15];
    this.gstStateError = (TextView) bindings[16];
    this.uploadProgress = (ProgressBar) bindings[17];
    this.submitButton = (Button) bindings[18];
    this.cancelButton = (Button) bindings[19];
  }
}
