package app.databinding;

import app.resources.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

/**
 * Binding class for activity_blocked_users.xml.
 */
public abstract class ActivityBlockedUsersBinding extends ViewDataBinding {

    /**
     * The Back button.
     */
    public final AppCompatImageView backButton;
    /**
     * The Empty layout.
     */
    public final TitleRowBinding emptyLayout;
    /**
     * The root layout.
     */
    public final RelativeLayout rootLayout;
    /**
     * The Blocked users list.
     */
    public final RecyclerView blockedUsersList;
    /**
     * The Title text.
     */
    public final AppCompatTextView titleText;

    /**
     * _localFieldCount is the local observed-field count handed to ViewDataBinding. The remaining arguments fill
     * the public fields in the same order.
     */
    protected ActivityBlockedUsersBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView backButton, TitleRowBinding emptyLayout, RelativeLayout rootLayout, RecyclerView blockedUsersList, AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.emptyLayout = emptyLayout;
        this.rootLayout = rootLayout;
        this.blockedUsersList = blockedUsersList;
        this.titleText = titleText;
    }

    public static ActivityBlockedUsersBinding inflate(LayoutInflater layoutInflater) {
        DataBindingUtil.getDefaultComponent();
        // Delegates with a null component object.
        return inflate(layoutInflater, null);
    }

    public static ActivityBlockedUsersBinding inflate(LayoutInflater layoutInflater, Object component) {
        // Inflates with no parent and does not attach. The caller must add the root view to a
        // hierarchy itself.
        return (ActivityBlockedUsersBinding) ViewDataBinding.inflateInternal(layoutInflater, LayoutRes.activity_blocked_users, null, false, component);
    }
}
