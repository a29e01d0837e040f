/*
 * Implements the poll answer row binding declared by PollAnswerItemBinding. The root, option text,
 * percentage text and progress bar are refreshed from the attempt stat, the view model's selected
 * answers and the correct answers held in its poll stats LiveData. Setters and onFieldChange OR
 * bits into the dirty flags, and executeBindings swaps them for zero under the lock before calling
 * the PollUiKt helpers, so each pass sees one consistent set of changes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galridex.reader.models.AnswerAttemptStat;
import com.galridex.reader.models.PollAnswerStats;
import com.galridex.reader.utility.PollUiKt;

import java.util.List;

import app.catalog.LivePollViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class PollAnswerItemBindingImpl extends PollAnswerItemBinding {

    /**
     * A null id map leaves mapBindings to find the root and three children by their binding tags,
     * filling four slots.
     */
    private static final SparseIntArray viewIdMap = null;
    private final ConstraintLayout rootLayout;
    // 0x1: poll stats LiveData, 0x2: attemptStat, 0x8: viewModel, 0x10: full rebind
    private long dirtyFlags = -1;

    public PollAnswerItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdMap));
    }

    private PollAnswerItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The single observable field slot, 0, is kept for the poll stats LiveData; percentageText
        // comes from slot 2, optionText from 3 and progressBar from 1.
        super(bindingComponent, root, 1
                , (TextView) bindings[2], (TextView) bindings[3], (LinearProgressIndicator) bindings[1]
        );

        this.rootLayout = (ConstraintLayout) bindings[0];
        // Tags are cleared once mapping is done, so the bound views no longer carry their binding
        // markers.
        this.rootLayout.setTag(null);
        this.percentageText.setTag(null);
        this.optionText.setTag(null);
        this.progressBar.setTag(null);

        setRootTag(root);

        // Invalidate to execute the first executeBindings
        initDirtyFlags();
    }

    /**
     * Returns true, which triggers a rebind, only for field id 0; the bit it sets, 0x1, reaches
     * only the colour block.
     */
    private boolean onChangeData(LiveData data, int internal_js) {
        if (internal_js == 0) {

            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setAttemptStat(AnswerAttemptStat attemptStat) {
        this.attemptStat = attemptStat;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        // Because bits are OR-ed in, several setter calls made before the rebind runs are handled
        // together in one executeBindings pass.
        super.requestRebind();
    }

    @Override
    public void setPosition(Integer position) {
        // No bit and no rebind: position affects nothing that executeBindings draws.
        this.position = position;
    }

    @Override
    public void setViewModel(LivePollViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void initDirtyFlags() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Reports pending work while any bit remains set, including right after construction, when
     * initDirtyFlags has set 0x10.
     */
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
        switch (localFieldId) {
            case 0:
                return onChangeData((LiveData) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        int percentage = 0;
        String currentOption = null;
        LiveData pollStatsLiveData = null;
        List selectedAnswers = null;
        AnswerAttemptStat attemptStat = this.attemptStat;
        LivePollViewModel viewModel = this.viewModel;

        // Example: setViewModel alone gives flags 0x8. 0x8 & 0x1b is 0x8, so colours are
        // recomputed, but 0x8 & 0x12 is 0, so text and progress stay as they were.
        if ((dirtyFlags & 0x1bL) != 0) {

            List<String> correctAnswers = null;
            PollAnswerStats pollStats = null;

            if (attemptStat != null) {
                currentOption = attemptStat.getOption();
                percentage = attemptStat.getAttemptPercentage();
            }

            if (viewModel != null) {
                LiveData livePollStats = viewModel.getPollStats();
                pollStatsLiveData = livePollStats;
                selectedAnswers = viewModel.getSelectedAnswers();
            }
            // Runs on each pass through this block, so swapping the view model moves observation
            // to the new LiveData, and null clears slot 0.
            updateLiveDataRegistration(0, pollStatsLiveData);

            if (pollStatsLiveData != null) {
                pollStats = (PollAnswerStats) pollStatsLiveData.getValue();
            }

            if (pollStats != null) {
                correctAnswers = pollStats.getCorrectAnswers();
            }

            // Null correctAnswers or selectedAnswers reach these helpers whenever the view model,
            // its stats value or the attempt stat is missing.
            PollUiKt.setOptionBackground(rootLayout, correctAnswers, selectedAnswers, currentOption);
            PollUiKt.setAnswerTextColor(percentageText, correctAnswers, selectedAnswers, currentOption);
            PollUiKt.setOptionTextColor(optionText, correctAnswers, selectedAnswers, percentage, currentOption);
            PollUiKt.setProgressColors(progressBar, correctAnswers, selectedAnswers, currentOption);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(percentageText, currentOption);
            PollUiKt.setPollProgress(progressBar, percentage);
        }

    }
}
