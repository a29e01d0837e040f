/*
 * Abstract data binding for the checkout summary layout. It holds the views for the total, offer
 * discount, coupon, wallet credits, handling fee and payable-amount rows, plus the back button,
 * the proceed-to-payment button and the progress views. It only stores views handed to its
 * constructor, and it has no static inflate helpers; the concrete subclass finds the views in the
 * inflated tree.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * There is no root-view field here: the base class keeps the root, and the subclass keeps it in
 * its own private field.
 */
public abstract class CheckoutSummaryBinding extends ViewDataBinding {
  public final MaterialButton btnProceedToPayment;

  public final AppCompatTextView creditsAmount;

  /**
   * A Material switch despite the checkbox name, so its state is read with isChecked, as for any
   * compound button.
   */
  public final SwitchMaterial creditsCheckbox;

  public final AppCompatTextView creditsRemarks;

  public final AppCompatImageButton ibBack;

  public final LinearLayoutCompat llAppliedCoupon;

  public final LinearLayoutCompat llInternetHandlingFee;

  public final LinearLayoutCompat llWalletCoins;

  public final LinearLayoutCompat offerAmountLayout;

  public final AppCompatTextView offerAmountText;

  public final AppCompatTextView offerDiscountLabel;

  public final AppCompatTextView payableAmount;

  public final ProgressBar progressBar;

  public final RelativeLayout rlCoupons;

  public final RelativeLayout rlProgress;

  public final AppCompatTextView totalAmountLabel;

  public final LinearLayoutCompat totalAmountLayout;

  public final AppCompatTextView totalAmountText;

  /**
   * Unlike the other row containers, this one is a plain LinearLayout, not a LinearLayoutCompat.
   */
  public final LinearLayout totalPayableAmountLayout;

  public final AppCompatTextView totalPayableAmountText;

  /**
   * This field and tvInternetHandlingFeeLabel are plain TextView rather than AppCompatTextView, so
   * code must not cast them to the AppCompat type.
   */
  public final TextView tvInternetHandlingFee;

  public final TextView tvInternetHandlingFeeLabel;

  public final AppCompatTextView txtAppliedCoupon;

  public final AppCompatTextView txtApplyCodeLabel;

  public final AppCompatTextView txtCouponCodeLabel;

  public final AppCompatTextView txtCouponDiscount;

  public final AppCompatTextView txtTitle;

  /**
   * Arguments come in alphabetical field order, not layout order, so a subclass must put each
   * looked-up view in the matching position. The local field count goes straight to the base
   * class, which uses it to size its observed-field tracking; the subclass passes 0.
   */
  protected CheckoutSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnProceedToPayment, AppCompatTextView creditsAmount,
      SwitchMaterial creditsCheckbox, AppCompatTextView creditsRemarks,
      AppCompatImageButton ibBack, LinearLayoutCompat llAppliedCoupon,
      LinearLayoutCompat llInternetHandlingFee, LinearLayoutCompat llWalletCoins,
      LinearLayoutCompat offerAmountLayout, AppCompatTextView offerAmountText,
      AppCompatTextView offerDiscountLabel, AppCompatTextView payableAmount,
      ProgressBar progressBar, RelativeLayout rlCoupons, RelativeLayout rlProgress,
      AppCompatTextView totalAmountLabel, LinearLayoutCompat totalAmountLayout,
      AppCompatTextView totalAmountText, LinearLayout totalPayableAmountLayout,
      AppCompatTextView totalPayableAmountText, TextView tvInternetHandlingFee,
      TextView tvInternetHandlingFeeLabel, AppCompatTextView txtAppliedCoupon,
      AppCompatTextView txtApplyCodeLabel, AppCompatTextView txtCouponCodeLabel,
      AppCompatTextView txtCouponDiscount, AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnProceedToPayment = btnProceedToPayment;
    this.creditsAmount = creditsAmount;
    this.creditsCheckbox = creditsCheckbox;
    this.creditsRemarks = creditsRemarks;
    this.ibBack = ibBack;
    this.llAppliedCoupon = llAppliedCoupon;
    this.llInternetHandlingFee = llInternetHandlingFee;
    this.llWalletCoins = llWalletCoins;
    this.offerAmountLayout = offerAmountLayout;
    this.offerAmountText = offerAmountText;
    this.offerDiscountLabel = offerDiscountLabel;
    this.payableAmount = payableAmount;
    this.progressBar = progressBar;
    this.rlCoupons = rlCoupons;
    this.rlProgress = rlProgress;
    this.totalAmountLabel = totalAmountLabel;
    this.totalAmountLayout = totalAmountLayout;
    this.totalAmountText = totalAmountText;
    this.totalPayableAmountLayout = totalPayableAmountLayout;
    this.totalPayableAmountText = totalPayableAmountText;
    this.tvInternetHandlingFee = tvInternetHandlingFee;
    this.tvInternetHandlingFeeLabel = tvInternetHandlingFeeLabel;
    this.txtAppliedCoupon = txtAppliedCoupon;
    this.txtApplyCodeLabel = txtApplyCodeLabel;
    this.txtCouponCodeLabel = txtCouponCodeLabel;
    this.txtCouponDiscount = txtCouponDiscount;
    this.txtTitle = txtTitle;
  }
}
