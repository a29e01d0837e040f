/*
 * Builds the date field binding from an inflated root. mapBindings fills five slots using the id
 * map, the constructor casts slots 1 to 4 into the parent's fields, and the flag cycle only marks
 * and clears a pending rebind because the layout binds no expressions.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

public class DateFieldBindingImpl extends DateFieldBinding {

    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.txt_title_date, 1);
        viewIdMap.put(R.id.card_date, 2);
        viewIdMap.put(R.id.txt_date, 3);
        viewIdMap.put(R.id.txt_error, 4);
    }

    private final LinearLayoutCompat rootLayout;

    private long dirtyFlags = -1;

    public DateFieldBindingImpl( DataBindingComponent bindingComponent, View root) {
        // Five slots: the root at 0 plus the four ids in viewIdMap.
        this( bindingComponent, root,
                ViewDataBinding.mapBindings( bindingComponent, root, 5, null, viewIdMap )
        );
    }

    private DateFieldBindingImpl( DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: dateCard is slot 2 (card_date), dateText is 3,
        // errorText is 4 and titleText is 1 (txt_title_date).
        super(bindingComponent, root, 0
                , (MaterialCardView) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[1]


        );

        this.rootLayout = (LinearLayoutCompat) bindings[0];

        this.rootLayout.setTag(null);
        setRootTag(root);

        // Invalidate to execute the first executeBindings
        initDirtyFlags();
    }

    public void initDirtyFlags() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        initDirtyFlags();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so a caller setting a variable learns that it was not
        // applied.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId,
                                    Object object, int fieldId) {
        // No observable fields are registered, since the count is 0, so changes are never handled.
        return false;
    }
}
