/*
 * Declares the percentage text, option text and progress bar of one poll answer row. It also
 * declares the attempt stat, position and view model that a concrete subclass binds into them.
 * Getters read the protected fields directly. The abstract setters leave storing each value, and
 * any redraw, to the subclass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.galridex.reader.R;
import app.catalog.LivePollViewModel;
import com.galridex.reader.models.AnswerAttemptStat;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Abstract holder for one answer row of a live-class poll: its share as text and as a bar.
 */
public abstract class PollAnswerBinding extends ViewDataBinding {

  public final TextView percentageText;

  public final TextView optionText;

  public final LinearProgressIndicator progressBar;

  protected AnswerAttemptStat attemptStat;

  protected Integer position;

  protected LivePollViewModel viewModel;

  protected PollAnswerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView percentageText,
      TextView optionText,
      LinearProgressIndicator progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.percentageText = percentageText;
    this.optionText = optionText;
    this.progressBar = progressBar;
  }

  /** Inflates recycler_item_llhls_poll_answer through the app's binder mapper. */
  public static PollAnswerBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // The cast holds only if the binder mapper returns a PollAnswerBinding subclass for
    // recycler_item_llhls_poll_answer. The null argument means no DataBindingComponent is
    // supplied.
    return (PollAnswerBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.recycler_item_llhls_poll_answer, root, attachToRoot, null);
  }

  /**
   * These getters return whatever the protected fields hold, which is null if nothing has been
   * stored yet.
   */
  public AnswerAttemptStat getAttemptStat() {
    return attemptStat;
  }

  public Integer getPosition() {
    return position;
  }

  public LivePollViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setAttemptStat(AnswerAttemptStat attemptStat);

  public abstract void setPosition(Integer position);

  public abstract void setViewModel(LivePollViewModel viewModel);
}
