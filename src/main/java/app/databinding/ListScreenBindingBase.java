/*
 * Abstract data-binding base for a list screen. It exposes two buttons, three Groups for loading,
 * empty and content states, two RecyclerViews, several text views, an empty-state image and a
 * divider. A concrete subclass supplies the views through the constructor and implements
 * setViewModel. getViewModel returns whatever was stored in the protected mViewModel field, so the
 * two must stay in step.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.LivePollViewModel;

public abstract class ListScreenBindingBase extends ViewDataBinding {
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final Button secondaryButton;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final ImageView emptyImage;
    @NonNull
    public final Group loadingGroup;
    @NonNull
    public final Group emptyGroup;
    @NonNull
    public final Group contentGroup;
    @NonNull
    public final RecyclerView listView;
    @NonNull
    public final RecyclerView secondaryList;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final View divider;

  /**
   * Every view argument is stored as given. The localFieldCount goes to ViewDataBinding, which
   * uses it to size its observed-field tracking.
   */
  protected ListScreenBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , Button primaryButton
        , Button secondaryButton
        , ConstraintLayout contentLayout
        , ImageView emptyImage
        , Group loadingGroup
        , Group emptyGroup
        , Group contentGroup
        , RecyclerView listView
        , RecyclerView secondaryList
        , TextView titleText
        , TextView subtitleText
        , TextView statusText
        , TextView actionText
        , TextView footerText
        , View divider
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.contentLayout = contentLayout;
        this.emptyImage = emptyImage;
        this.loadingGroup = loadingGroup;
        this.emptyGroup = emptyGroup;
        this.contentGroup = contentGroup;
        this.listView = listView;
        this.secondaryList = secondaryList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.actionText = actionText;
        this.footerText = footerText;
        this.divider = divider;
    }

    /**
     * An implementation must write the model into mViewModel, because getViewModel reads only that
     * field.
     */
    public abstract void setViewModel(@Nullable LivePollViewModel viewModel);

    @Nullable
    public LivePollViewModel getViewModel() {
        // Returns null until something assigns mViewModel, since the field starts out null.
        return mViewModel;
    }

    /**
     * Written by subclasses in setViewModel and read back through getViewModel. Null means no
     * model is bound.
     */
    @Nullable
    protected LivePollViewModel mViewModel;


}
