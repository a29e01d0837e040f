/*
 * Binds one language row whose root view is itself the TextView. setItem marks the row dirty and
 * requests a rebind, and executeBindings then writes the name and picks the colour. Position, view
 * model and listener are plain stores that trigger no rebind. The click handler set up in the
 * constructor reads item, position and listener at tap time, so values set after binding still
 * take effect.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;

import app.adapters.LanguageOptionClickListener;
import app.catalog.QuizSummaryViewModel;
import com.galridex.reader.R;
import com.galridex.reader.models.LanguageOptionModel;

/**
 * Binds one row of the quiz language picker (item_language_option): the language's name, its
 * selected colour, and a tap that reports the item and its row position to the click listener.
 */
public class ItemLanguageOptionBinding extends ViewDataBinding {

    public final TextView languageName;
    private LanguageOptionModel item;
    private Integer position;
    private QuizSummaryViewModel viewModel;
    private LanguageOptionClickListener clickListener;
    /**
     * True from creation, so the first binding pass runs even if setItem is never called.
     */
    private boolean dirty = true;

    private ItemLanguageOptionBinding(View root) {
        super(null, root, 0);
        languageName = (TextView) root;
        languageName.setOnClickListener(v -> {
            if (clickListener != null && item != null && position != null) {
                clickListener.onClick(item, position);
            }
        });
    }

    public static ItemLanguageOptionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.item_language_option, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new ItemLanguageOptionBinding(view);
    }

    public LanguageOptionModel getItem() {
        return item;
    }

    public void setItem(LanguageOptionModel item) {
        this.item = item;
        dirty = true;
        requestRebind();
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public QuizSummaryViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(QuizSummaryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public LanguageOptionClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(LanguageOptionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the null check. A row with no item therefore reports no pending binding
        // and keeps whatever text and colour it already had.
        dirty = false;
        if (item != null) {
            languageName.setText(item.getName());
            // For example, a selected item is drawn in colorPrimary and every other item in black.
            languageName.setTextColor(ContextCompat.getColor(languageName.getContext(),
                    item.isSelected() ? R.color.colorPrimary : R.color.black));
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
