/*
 * Concrete binding for the chapter dialog layout, rooted at a RelativeLayout. Six IDs map to slots
 * 1 to 6, mapBindings fills a seven-entry array with the root at slot 0, and the constructor
 * passes slots 5, 4, 6, 3, 2, 1 in that order to the base fields. There are no bound expressions,
 * so the flag only records a pending rebind.
 */
package app.databinding;

import app.res.IdRes;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

public class ChapterDialogBindingImpl extends AbstractChapterDialogBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Constructor order decides the fields: btn_begin_chapter in slot 5 becomes primaryButton
        // and btn_cancel in slot 4 becomes secondaryButton.
        sViewsWithIds.put(IdRes.txt_title, 1);
        sViewsWithIds.put(IdRes.txt_sub_title, 2);
        sViewsWithIds.put(IdRes.txt_chapter_title, 3);
        sViewsWithIds.put(IdRes.btn_cancel, 4);
        sViewsWithIds.put(IdRes.btn_begin_chapter, 5);
        sViewsWithIds.put(IdRes.progress_bar, 6);
    }
    // views
    private final RelativeLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ChapterDialogBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, null, sViewsWithIds));
    }
    private ChapterDialogBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (android.widget.ProgressBar) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // The root is kept privately since the base class has no field for it; its tag is cleared
        // before setRootTag stores this binding on the root view.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Nonzero marks a rebind pending; executeBindings resets it to zero.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
