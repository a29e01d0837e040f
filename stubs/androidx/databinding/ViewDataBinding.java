// Stands in for androidx.databinding:databinding-runtime, which the registry does not serve.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/**
 * Base of the generated binding classes: holds the root, finds the bound views of an inflated
 * layout, and runs a binding's pending work on the main thread once it asks for a rebind.
 */
public abstract class ViewDataBinding implements ViewBinding {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final View mRoot;
    private final LiveData<?>[] mLocalFieldData;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;
    private final Runnable mRebindRunnable = () -> {
        synchronized (this) {
            mPendingRebind = false;
        }
        executePendingBindings();
    };

    /** The component is not kept: the app's binding adapters are all static. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mLocalFieldData = new LiveData<?>[localFieldCount];
    }

    @Override
    public View getRoot() {
        return mRoot;
    }

    /** Marks the whole binding dirty; the generated classes set their own flags first. */
    public void invalidateAll() {
        requestRebind();
    }

    /** No layout of the app declares a variable this base knows about. */
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Runs the pending bindings now, on the calling thread. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Schedules one executePendingBindings on the main thread, however often it is asked. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        MAIN_HANDLER.post(mRebindRunnable);
    }

    /** Keeps this binding on its root view. */
    protected void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    /**
     * Records the LiveData behind observed field localFieldId; answers whether it changed. No
     * caller gives a binding a lifecycle owner, so, as in the library, the LiveData is not
     * observed and the binding reads its value when it runs.
     */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        if (mLocalFieldData[localFieldId] == liveData) {
            return false;
        }
        mLocalFieldData[localFieldId] = liveData;
        return true;
    }

    /** Nothing registers for a binding's own property changes (no two-way binding in the app). */
    protected void notifyPropertyChanged(int fieldId) {
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    /**
     * Collects the views of a layout into slots: the root tagged "layout/name_N" goes to slot N, a
     * view tagged "binding_N" to slot N, and any other view whose id viewsWithIds lists to that
     * slot. No layout of the app includes another bound layout, so includes is always null.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, Object includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
            boolean isRoot) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith("layout")) {
                index = parseIndex(text, text.lastIndexOf('_') + 1);
            } else if (text.startsWith(BINDING_TAG_PREFIX)) {
                index = parseIndex(text, BINDING_TAG_PREFIX.length());
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
