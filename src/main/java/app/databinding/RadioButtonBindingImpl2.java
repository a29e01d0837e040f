/*
 * Binds a layout whose root is a single AppCompatRadioButton. There is no id map and nothing is
 * observed, so the dirty flag only marks whether the first binding pass has run, and
 * executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RadioButtonBindingImpl2 extends AbstractBinding {

    /**
     * With no id map, mapBindings fills only slot 0, the root view.
     */
    private static final SparseIntArray viewIdMap = null;
    private long dirtyFlags = -1L;
    private final AppCompatRadioButton radioButton;

    public RadioButtonBindingImpl2(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 1, null, viewIdMap));
    }

    private RadioButtonBindingImpl2(DataBindingComponent component, View view, Object[] objectArray) {
        // A local field count of 0 matches the lack of observed fields.
        super(component, view, 0);
        // The root itself is the radio button, so slot 0 is cast directly to AppCompatRadioButton.
        radioButton = (AppCompatRadioButton) objectArray[0];
        radioButton.setTag(null);
        setRootTag(view);
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            // One bit is enough; hasPendingBindings stays true until executeBindings resets it to
            // 0.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int i, Object object, int i2) {
        // Nothing is observed, so every change notification returns false.
        switch (i) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }

    }

}
