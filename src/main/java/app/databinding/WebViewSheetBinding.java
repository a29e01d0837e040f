/*
 * Data binding for a sheet with a pull handle, Compose tabs, a barrier, a WebView and a progress
 * bar in a ConstraintLayout. mapBindings collects six views into an array indexed by
 * sViewsWithIds. The private constructor casts them into the fields of BaseWebBinding. The dirty
 * flag is the only state this binding keeps.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

public class WebViewSheetBinding extends BaseWebBinding {
    private static final SparseIntArray sViewsWithIds;

    // Non-zero while a rebind is pending.
    private long bitField0 = -1L;

    public WebViewSheetBinding(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 6 slots. sViewsWithIds fills 1 through 5, and slot 0 becomes clMain.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private WebViewSheetBinding(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        // Absent views become null fields, except slot 2, which is cast without a check. The pull
        // handle in slot 1 is kept as a plain View.
        super(bindingComponent, root, 0
                , bindings[3] != null ? (Barrier) bindings[3] : null
                , bindings[0] != null ? (ConstraintLayout) bindings[0] : null
                        , (ComposeView) bindings[2]
                , bindings[5] != null ? (ProgressBar) bindings[5] : null
                , bindings[1] != null ? (View) bindings[1] : null
                , bindings[4] != null ? (WebView) bindings[4] : null
        );
        // Clears the tag on clMain, which requires slot 0 to be filled.
        this.clMain.setTag(null);


        setRootTag(root);

        // Starts with a pending pass, so hasPendingBindings reports true until executeBindings
        // clears the flag.
        invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            bitField0 = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (bitField0 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so change callbacks always return false.
        switch (localFieldId) {
            default:
                return false;
        }
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The whole binding pass is clearing the flag, under the same lock that invalidateAll
            // uses.
            bitField0 = 0;
        }

    }
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pull_handle, 1);
        sViewsWithIds.put(R.id.composeTabs, 2);
        sViewsWithIds.put(R.id.barrier, 3);
        sViewsWithIds.put(R.id.webView, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
    }

}
