/*
 * Declares the poll answer row binding: three view references and three variables (attempt stat,
 * position, view model) with getters and abstract setters, plus inflate helpers for the recycler
 * item layout. Subclasses implement the setters so that changing a variable schedules a rebind of
 * the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galridex.reader.models.AnswerAttemptStat;

import com.galridex.reader.R;
import app.catalog.LivePollViewModel;

public abstract class PollAnswerItemBinding extends ViewDataBinding {

    public final TextView percentageText;
    public final TextView optionText;
    public final LinearProgressIndicator progressBar;
    /**
     * Each variable holds the last value passed to its setter and starts as null.
     */
    protected AnswerAttemptStat attemptStat;
    protected Integer position;
    protected LivePollViewModel viewModel;


    protected PollAnswerItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView percentageText, TextView optionText, LinearProgressIndicator progressBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.percentageText = percentageText;
        this.optionText = optionText;
        this.progressBar = progressBar;
    }


    public static PollAnswerItemBinding inflate(
            LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        // The default component's value is not kept, and null is passed on instead.
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(inflater, root, attachToRoot, (Object) null);
    }

    public static PollAnswerItemBinding inflateWithComponent(
            LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot, Object component) {
        // Unlike the billing and date bindings, the parent and attachToRoot are passed through, so
        // the row's layout params come from the given parent and the caller chooses whether it is
        // attached.
        return (PollAnswerItemBinding) ViewDataBinding.inflateInternal(
                inflater, R.layout.recycler_item_poll_answer, root, attachToRoot,
                component);
    }

    public AnswerAttemptStat getAttemptStat() {
        return attemptStat;
    }

    public Integer getPosition() {
        return position;
    }

    public LivePollViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Setters are abstract so that the subclass can mark its dirty bits and request a rebind as
     * well as storing the value.
     */
    public abstract void setAttemptStat(AnswerAttemptStat attemptStat);

    public abstract void setPosition(Integer position);

    public abstract void setViewModel(LivePollViewModel viewModel);
}
