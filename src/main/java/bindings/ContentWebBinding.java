/*
 * Abstract binding for the web content layout that holds four final view references. Subclasses
 * locate the views and pass them in, and the base ViewDataBinding receives the component, the root
 * and the field count.
 */
package bindings;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import im.delight.android.webview.AdvancedWebView;

public abstract class ContentWebBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayoutCompat llRoot;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final AppCompatTextView txtTitle;
    @NonNull
    public final AdvancedWebView webView;

    public ContentWebBinding(Object component, View view, int variables, LinearLayoutCompat llRoot, ProgressBar progress, AppCompatTextView txtTitle, AdvancedWebView webView) {
        super(component, view, variables);
        this.llRoot = llRoot;
        this.progress = progress;
        this.txtTitle = txtTitle;
        this.webView = webView;
    }
}
