package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.f_2;
import androidx.databinding.m_2;

import app.adapters.OnItemActionListener;
import app.catalog.QuizSummaryViewModel;
import app.resources.LayoutRes;
import com.galridex.reader.utility.ListItem;

/**
 * Abstract holder for the quiz section layout. Subclasses implement the four setters and store the
 * values in the protected fields below.
 */
public abstract class QuizSectionBinding extends m_2 {


  protected OnItemActionListener mListener;

  protected ListItem mQuizItem;

  protected Integer mPosition;

  protected QuizSummaryViewModel mViewModel;

  public final ConstraintLayout constraintRoot;

  public final ImageView quizImage;

  public final TextView quizText;

  protected QuizSectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintRoot, ImageView quizImage, TextView quizText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintRoot = constraintRoot;
    this.quizImage = quizImage;
    this.quizText = quizText;
  }

  public abstract void setListener(OnItemActionListener listener);

  public abstract void setQuizItem(ListItem quizItem);

  public abstract void setPosition(Integer position);

  public abstract void setViewModel(QuizSummaryViewModel viewModel);

  public static QuizSectionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    f_2.d();
    // Passes a null component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, null);
  }

  public static QuizSectionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast requires this layout to produce a QuizSectionBinding; any other type throws
    // ClassCastException.
    return (QuizSectionBinding) m_2.r(inflater, LayoutRes.quiz_section, root, attachToRoot, component);
  }
}
