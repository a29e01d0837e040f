/*
 * Maps the payment option sheet's views into the base class fields and wires their clicks to a
 * NotesFlagsViewModel. The public constructor runs mapBindings over the root with sViewsWithIds,
 * which puts each listed view at its index in a 23-slot array. The private constructor casts those
 * slots, in the same order, into the superclass constructor. setViewModel marks the binding dirty
 * and requests a rebind, and executeBindings then clears the flag and attaches the listeners.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds bottomsheet_payment_option into the PaymentOptionBindingBase fields that the screen reads.
 * The layout declares no variables, so a rebind only clears the pending flag.
 */
public class BottomsheetPaymentOptionBinding extends PaymentOptionBindingBase {

  /**
   * Index table for mapBindings. Each id maps to its slot in the bindings array, so these numbers
   * must match the indices cast in the private constructor.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.root_divider, 1);
    sViewsWithIds.put(R.id.submit_button, 2);
    sViewsWithIds.put(R.id.options_layout, 3);
    sViewsWithIds.put(R.id.card_layout, 4);
    sViewsWithIds.put(R.id.footer_layout, 5);
    sViewsWithIds.put(R.id.card_first, 6);
    sViewsWithIds.put(R.id.card_second, 7);
    sViewsWithIds.put(R.id.icon_image, 8);
    sViewsWithIds.put(R.id.radio_first, 9);
    sViewsWithIds.put(R.id.radio_second, 10);
    sViewsWithIds.put(R.id.title_text, 11);
    sViewsWithIds.put(R.id.subtitle_text, 12);
    sViewsWithIds.put(R.id.price_text, 13);
    sViewsWithIds.put(R.id.description_text, 14);
    sViewsWithIds.put(R.id.discount_text, 15);
    sViewsWithIds.put(R.id.badge_text, 16);
    sViewsWithIds.put(R.id.label_text, 17);
    sViewsWithIds.put(R.id.detail_text, 18);
    sViewsWithIds.put(R.id.note_text, 19);
    sViewsWithIds.put(R.id.hint_text, 20);
    sViewsWithIds.put(R.id.separator_first, 21);
    sViewsWithIds.put(R.id.separator_second, 22);
  }

  /**
   * Starts at -1, with every bit set, and invalidateAll in the constructor resets it to 1. Any
   * nonzero value means a rebind is pending.
   */
  private long mDirtyFlags = -1L;

  public BottomsheetPaymentOptionBinding(DataBindingComponent bindingComponent, View root) {
    // 23 is one more than the highest index in sViewsWithIds (22), so every listed slot fits in
    // the array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, null, sViewsWithIds));
  }

  private BottomsheetPaymentOptionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (com.google.android.material.button.MaterialButton) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (com.google.android.material.card.MaterialCardView) bindings[6]
        , (com.google.android.material.card.MaterialCardView) bindings[7]
        , (android.widget.ImageView) bindings[8]
        , (androidx.appcompat.widget.AppCompatRadioButton) bindings[9]
        , (androidx.appcompat.widget.AppCompatRadioButton) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[19]
        , (android.widget.TextView) bindings[20]
        , (android.view.View) bindings[21]
        , (android.view.View) bindings[22]
        );
    // Clears the tag that mapBindings read, then tags the root with this binding so it can be
    // found again from the view.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setViewModel(app.catalog.NotesFlagsViewModel viewModel) {
    this.mViewModel = viewModel;
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (the local field count is 0), so no change notification
    // ever calls for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flag is cleared before the listeners are set. A setViewModel arriving during this pass
      // therefore marks the binding dirty again instead of being lost.
      mDirtyFlags = 0;
    }
    // The layout's click handlers: the first card (or its radio) picks the first option, the second
    // card the second, submit finishes the choice and the close icon cancels it.
    app.catalog.NotesFlagsViewModel viewModel = mViewModel;
    // With no view model, the views keep whatever listeners they had, and a later setViewModel
    // schedules another pass.
    if (viewModel == null) return;
    // The lambdas capture this local viewModel, so a replaced view model takes effect only once
    // the next executeBindings reattaches the listeners.
    android.view.View.OnClickListener first = v -> viewModel.setVisible(true);
    android.view.View.OnClickListener second = v -> viewModel.setVisible(false);
    cardFirst.setOnClickListener(first);
    radioFirst.setOnClickListener(first);
    cardSecond.setOnClickListener(second);
    radioSecond.setOnClickListener(second);
    submitButton.setOnClickListener(v -> viewModel.finish());
    iconImage.setOnClickListener(v -> viewModel.cancel());
  }
}
