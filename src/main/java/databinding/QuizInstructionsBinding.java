/*
 * Binds the quiz_instructions layout. inflate builds the view tree, and the private constructor
 * then looks up each child by id once and keeps it in a public final field, so screens reach the
 * title, web view, check box and buttons without their own lookups. getRoot hands back the
 * inflated root to be set as content or added to a parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding of quiz_instructions: the instructions page, the read-them check box and the start buttons. */
public final class QuizInstructionsBinding implements ViewBinding {
  private final View root;
  public final View mainLayout;
  public final TextView instructionsTitle;
  public final WebView webView;
  public final TextView completedView;
  public final TextView hintView;
  public final View optionsLayout;
  public final CheckBox checkBox;
  public final Button instructionsButton;
  public final Button startButton;
  public final Button primaryButton;

  /**
   * findViewById returns null for an id the inflated layout lacks, so each field holds whatever
   * the lookup found, null included; nothing here checks.
   */
  private QuizInstructionsBinding(View root) {
    this.root = root;
    mainLayout = root.findViewById(R.id.main_layout);
    instructionsTitle = root.findViewById(R.id.instructions_title);
    webView = root.findViewById(R.id.web_view);
    completedView = root.findViewById(R.id.completed_view);
    hintView = root.findViewById(R.id.hint_view);
    optionsLayout = root.findViewById(R.id.options_layout);
    checkBox = root.findViewById(R.id.check_box);
    instructionsButton = root.findViewById(R.id.instructions_button);
    startButton = root.findViewById(R.id.start_button);
    primaryButton = root.findViewById(R.id.primary_button);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  public static QuizInstructionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still uses parent to build the root's layout params, and
    // it returns the root itself rather than the parent. When attachToParent is true, parent must
    // be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.quiz_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new QuizInstructionsBinding(root);
  }
}
