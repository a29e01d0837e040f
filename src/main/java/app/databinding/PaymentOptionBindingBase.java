/*
 * Abstract data-binding base for the payment option bottom sheet. It exposes typed fields for the
 * submit button, three ConstraintLayouts, two card and radio-button pairs, an icon, ten text views
 * and three divider views. Both static inflate methods end in ViewDataBinding.inflateInternal with
 * the bottomsheet_payment_option layout. The one without a component fills in DataBindingUtil's
 * default component. The returned binding is typed as this base, and setViewModel is left for the
 * concrete class, which stores the model in mViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.R;
import app.catalog.NotesFlagsViewModel;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public abstract class PaymentOptionBindingBase extends ViewDataBinding {
    @NonNull
    public final View rootDivider;
    @NonNull
    public final MaterialButton submitButton;
    @NonNull
    public final ConstraintLayout optionsLayout;
    @NonNull
    public final ConstraintLayout cardLayout;
    @NonNull
    public final ConstraintLayout footerLayout;
    @NonNull
    public final MaterialCardView cardFirst;
    @NonNull
    public final MaterialCardView cardSecond;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final AppCompatRadioButton radioFirst;
    @NonNull
    public final AppCompatRadioButton radioSecond;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final TextView discountText;
    @NonNull
    public final TextView badgeText;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView noteText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final View separatorFirst;
    @NonNull
    public final View separatorSecond;

  /**
   * Each argument is assigned to the field of the same name. A subclass must pass the views in
   * this exact order, because adjacent parameters share types (for example the ten TextViews) and
   * a swap would still compile.
   */
  protected PaymentOptionBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , View rootDivider
        , MaterialButton submitButton
        , ConstraintLayout optionsLayout
        , ConstraintLayout cardLayout
        , ConstraintLayout footerLayout
        , MaterialCardView cardFirst
        , MaterialCardView cardSecond
        , ImageView iconImage
        , AppCompatRadioButton radioFirst
        , AppCompatRadioButton radioSecond
        , TextView titleText
        , TextView subtitleText
        , TextView priceText
        , TextView descriptionText
        , TextView discountText
        , TextView badgeText
        , TextView labelText
        , TextView detailText
        , TextView noteText
        , TextView hintText
        , View separatorFirst
        , View separatorSecond
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootDivider = rootDivider;
        this.submitButton = submitButton;
        this.optionsLayout = optionsLayout;
        this.cardLayout = cardLayout;
        this.footerLayout = footerLayout;
        this.cardFirst = cardFirst;
        this.cardSecond = cardSecond;
        this.iconImage = iconImage;
        this.radioFirst = radioFirst;
        this.radioSecond = radioSecond;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.descriptionText = descriptionText;
        this.discountText = discountText;
        this.badgeText = badgeText;
        this.labelText = labelText;
        this.detailText = detailText;
        this.noteText = noteText;
        this.hintText = hintText;
        this.separatorFirst = separatorFirst;
        this.separatorSecond = separatorSecond;
    }

    /**
     * The concrete class decides what binding a NotesFlagsViewModel triggers. It is expected to
     * keep the model in mViewModel.
     */
    public abstract void setViewModel(@Nullable NotesFlagsViewModel viewModel);

    @NonNull
    public static PaymentOptionBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component on.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PaymentOptionBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates bottomsheet_payment_option into root (attaching it when
        // attachToRoot is true) and returns the binding the library creates for that layout, cast
        // to this base type.
        return ViewDataBinding.<PaymentOptionBindingBase>inflateInternal(inflater, R.layout.bottomsheet_payment_option, root, attachToRoot, component);
    }

    /**
     * Starts null and holds the model given to setViewModel. No getter exists here, unlike the
     * list screen base.
     */
    @Nullable
    protected NotesFlagsViewModel mViewModel;


}
