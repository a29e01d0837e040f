/*
 * Declares the in-app web page's views as final fields, set once through the protected constructor
 * after ViewDataBinding has received the binding component, root and local field count. inflate
 * hands the caller's parent and attach flag straight to ViewDataBinding.inflateInternal for
 * custom_webview_fragment. That suits a fragment inflating into its container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import com.galridex.reader.R;

/**
 * Abstract holder for the in-app web page: the web view, its progress bar, the pull handle
 * shown in a sheet and the compose tab row.
 */
public abstract class BaseWebBinding extends ViewDataBinding {

  /**
   * A ConstraintLayout Barrier. It draws nothing; other views are constrained to the outer edge of
   * the views it references.
   */
  public final Barrier barrier;

  public final ConstraintLayout clMain;

  public final ComposeView composeView;

  public final ProgressBar progressBar;

  public final View pullHandle;

  public final WebView webView;

  protected BaseWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier,
      ConstraintLayout clMain,
      ComposeView composeView,
      ProgressBar progressBar,
      View pullHandle,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.clMain = clMain;
    this.composeView = composeView;
    this.progressBar = progressBar;
    this.pullHandle = pullHandle;
    this.webView = webView;
  }

  public static BaseWebBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<BaseWebBinding>inflateInternal(inflater, R.layout.custom_webview_fragment, root, attachToRoot, null);
  }
}
