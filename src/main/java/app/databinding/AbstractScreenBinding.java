/*
 * Base binding for a screen backed by a LivePollViewModel: the subclass maps the inflated views
 * into the constructor, which stores them in final fields, and the model lives in a protected
 * field that only a subclass's setViewModel can fill. getViewModel reads that field as it stands,
 * so it returns null until setViewModel has run.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.LivePollViewModel;

/**
 * Base for a screen bound to a LivePollViewModel. It exposes 15 views as public final fields and
 * leaves storing the model to the subclass.
 */
public abstract class AbstractScreenBinding extends ViewDataBinding {
    public final Button primaryButton;
    public final Button secondaryButton;
    public final ConstraintLayout constraintLayout;
    public final ImageView imageView;
    /**
     * Each Group is a ConstraintLayout helper, so setting its visibility shows or hides all the
     * views it references together.
     */
    public final Group group1;
    public final Group group2;
    public final Group group3;
    public final RecyclerView recyclerView1;
    public final RecyclerView recyclerView2;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView labelText;
    public final TextView valueText;
    public final TextView messageText;
    public final View divider;
    protected LivePollViewModel viewModel;
    /**
     * Arguments arrive already cast from the subclass's bindings array; the order must match what
     * the subclass passes, since several parameters share a type and a swap would still compile.
     */
    protected AbstractScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button primaryButton, Button secondaryButton, ConstraintLayout constraintLayout,
        ImageView imageView, Group group1, Group group2, Group group3,
        RecyclerView recyclerView1, RecyclerView recyclerView2, TextView titleText,
        TextView subtitleText, TextView labelText, TextView valueText, TextView messageText,
        View divider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.constraintLayout = constraintLayout;
        this.imageView = imageView;
        this.group1 = group1;
        this.group2 = group2;
        this.group3 = group3;
        this.recyclerView1 = recyclerView1;
        this.recyclerView2 = recyclerView2;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.messageText = messageText;
        this.divider = divider;
    }
    public LivePollViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Implementations decide whether storing the model also marks bindings dirty or requests a
     * rebind; this base class only declares it.
     */
    public abstract void setViewModel(LivePollViewModel viewModel);
}
