package app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import app.catalog.PollViewModel;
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

  protected PollViewModel viewModel;

  protected PollAnswerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView percentageText,
      TextView optionText,
      LinearProgressIndicator progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.percentageText = percentageText;
    this.optionText = optionText;
    this.progressBar = progressBar;
  }

  public abstract void setAttemptStat(AnswerAttemptStat attemptStat);

  public abstract void setPosition(Integer position);

  public abstract void setViewModel(PollViewModel viewModel);
}
