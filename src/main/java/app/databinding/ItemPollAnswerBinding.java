/*
 * Binds one poll answer row whose root view is the option TextView itself. setOption marks the row
 * dirty and requests a rebind. executeBindings then writes the option's text and applies the
 * selected or unselected style through PollUiKt. Position and listener are only stored, and the
 * click handler reads them, with the option, when the row is tapped.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.adapters.PollAnswerClickListener;
import com.galridex.reader.R;
import com.galridex.reader.models.PollAnswerOption;
import com.galridex.reader.utility.PollUiKt;

/**
 * Binds one answer option row of a live poll (item_poll_answer): the option's letter, its selected
 * style, and a tap that reports the option and its row position to the click listener.
 */
public class ItemPollAnswerBinding extends ViewDataBinding {

    public final TextView optionText;
    private PollAnswerOption option;
    private Integer position;
    private PollAnswerClickListener clickListener;
    /**
     * Starts true so the first binding pass runs, and only setOption sets it again.
     */
    private boolean dirty = true;

    private ItemPollAnswerBinding(View root) {
        super(null, root, 0);
        optionText = (TextView) root;
        optionText.setOnClickListener(v -> {
            if (clickListener != null && option != null && position != null) {
                clickListener.onOptionClick(option, position);
            }
        });
    }

    public static ItemPollAnswerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.item_poll_answer, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new ItemPollAnswerBinding(view);
    }

    public PollAnswerOption getOption() {
        return option;
    }

    public void setOption(PollAnswerOption option) {
        this.option = option;
        dirty = true;
        requestRebind();
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * Requests no rebind, since nothing drawn depends on position. The click handler reads it on
     * each tap instead.
     */
    public void setPosition(Integer position) {
        this.position = position;
    }

    public PollAnswerClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(PollAnswerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        // Cleared even when option is null, in which case the view keeps its previous text and
        // style.
        dirty = false;
        if (option != null) {
            optionText.setText(option.getOption());
            // A null selected value counts as unselected, because Boolean.TRUE.equals(null) is
            // false.
            PollUiKt.setOptionStyle(optionText, Boolean.TRUE.equals(option.getSelected()));
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
