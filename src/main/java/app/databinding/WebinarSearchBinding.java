/*
 * Holds the webinar search screen's no-results binding, sessions list and progress bar. It looks
 * nothing up: a subclass finds the views and passes them to the constructor, which stores them
 * after the base binding is set up.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;

/** The views of fragment_webinar_search that its screen reads. */
public abstract class WebinarSearchBinding extends NoVariablesBinding {

  public final LayoutNoResultsBinding layoutNoResults;
  public final RecyclerView rvSessions;
  public final ProgressBar progressBar;

  protected WebinarSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutNoResultsBinding layoutNoResults,
      RecyclerView rvSessions,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutNoResults = layoutNoResults;
    this.rvSessions = rvSessions;
    this.progressBar = progressBar;
  }
}
