/*
 * Declares the views and four binding variables of a quiz section row: a listener, the list item,
 * its position and a view model. The getters return the stored fields. The setters are abstract,
 * so the implementing class decides how a change marks flags and schedules a rebind. The static
 * inflate methods build the quiz_section layout through the binding library and cast the result to
 * this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.adapters.OnItemActionListener;
import app.catalog.QuizSummaryViewModel;
import com.galridex.reader.R;
import com.galridex.reader.utility.ListItem;

public abstract class QuizSectionBinding extends ViewDataBinding {


  /**
   * Not bound to any view; the implementing class reads it only when a click arrives.
   */
  protected OnItemActionListener mListener;

  protected ListItem mQuizItem;

  /**
   * Boxed, so it is null until a position is set, and it is passed on to the listener as is.
   */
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

  public OnItemActionListener getListener() {
    return mListener;
  }

  public ListItem getQuizItem() {
    return mQuizItem;
  }

  public Integer getPosition() {
    return mPosition;
  }

  public QuizSummaryViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setListener(OnItemActionListener listener);

  public abstract void setQuizItem(ListItem quizItem);

  public abstract void setPosition(Integer position);

  public abstract void setViewModel(QuizSummaryViewModel viewModel);

  public static QuizSectionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Passes the default component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id is fixed to quiz_section. The cast throws ClassCastException if the binding made
   * for that layout is of another class.
   */
  public static QuizSectionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (QuizSectionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.quiz_section, root, attachToRoot, component);
  }
}
