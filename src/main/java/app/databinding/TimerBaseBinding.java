/*
 * Declares the typed views of a timer layout, including a ComposeView, a constraint Group and a
 * progress bar, plus a slot for a LivePollViewModel. Subclasses pass views they have located
 * through the protected constructor. They must also implement setViewModel, which TimerBinding
 * does by storing the model in the protected viewModel field.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import app.catalog.LivePollViewModel;

public abstract class TimerBaseBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;

    protected LivePollViewModel viewModel;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout timerLayout;

    @NonNull
    public final ComposeView composeView;

    @NonNull
    public final Group timerGroup;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView timerLabel;

    @NonNull
    public final TextView timerText;

    /**
     * Views are stored by position. Several share a type (two ConstraintLayouts, three TextViews),
     * so a swapped argument compiles but binds the wrong view.
     */
    protected TimerBaseBinding(Object _bindingComponent, View _root,
            int _localFieldCount, FrameLayout container, ConstraintLayout rootLayout
            , ConstraintLayout timerLayout, ComposeView composeView, Group timerGroup
            , TextView messageText, ProgressBar progressBar, TextView timerLabel
            , TextView timerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.rootLayout = rootLayout;
        this.timerLayout = timerLayout;
        this.composeView = composeView;
        this.timerGroup = timerGroup;
        this.messageText = messageText;
        this.progressBar = progressBar;
        this.timerLabel = timerLabel;
        this.timerText = timerText;
    }

    public abstract void setViewModel(@Nullable LivePollViewModel viewModel);
}
