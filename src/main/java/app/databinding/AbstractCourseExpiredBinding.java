/*
 * Base binding for the course expired bottom sheet: six views become public final fields, and the
 * inflate factories load LayoutRes.bottomsheet_course_expired through
 * ViewDataBinding.inflateInternal, which builds the concrete binding for that layout and returns
 * it typed as this class.
 */
package app.databinding;

import app.res.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import com.galridex.reader.R;

public abstract class AbstractCourseExpiredBinding extends ViewDataBinding {
    public final MaterialButton closeButton;
    public final FrameLayout frameLayout;
    public final AppCompatImageButton backButton;
    public final AppCompatTextView titleText;
    public final RelativeLayout relativeLayout;
    public final TextView messageText;
    protected AbstractCourseExpiredBinding(Object _bindingComponent, View _root, int _localFieldCount,
        MaterialButton closeButton, FrameLayout frameLayout, AppCompatImageButton backButton,
        AppCompatTextView titleText, RelativeLayout relativeLayout, TextView messageText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.frameLayout = frameLayout;
        this.backButton = backButton;
        this.titleText = titleText;
        this.relativeLayout = relativeLayout;
        this.messageText = messageText;
    }
    public static AbstractCourseExpiredBinding inflate(LayoutInflater inflater,
          ViewGroup root, boolean attachToRoot) {
        // The fetched default component is dropped; this form always passes null as the binding
        // component to the four-argument overload.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    public static AbstractCourseExpiredBinding inflate(LayoutInflater inflater,
          ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // root supplies layout params for the inflated view; with attachToRoot true the view is
        // added to root, with false the caller is left to add getRoot() itself.
        return ViewDataBinding.inflateInternal(inflater, LayoutRes.bottomsheet_course_expired, root, attachToRoot, bindingComponent);
    }
  }
