/*
 * Binds one poll answer row to an AnswerAttemptStat and a LivePollViewModel, colouring the row,
 * its texts and its progress bar through PollUiKt. Setters record a dirty bit and request a
 * rebind, and a change in the view model's poll stats LiveData sets bit 0x1 through onFieldChange.
 * executeBindings takes and clears the bits under the lock, recomputes correct answers, selected
 * answers, option and percentage, then applies colours and, when its bits are set, text and
 * progress.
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

public class PollAnswerBindingImpl extends PollAnswerBinding {

    /**
     * With a null id map, mapBindings locates the root and the three children only by their
     * binding tags, filling four slots.
     */
    private static final SparseIntArray viewIdMap = null;
    private final ConstraintLayout rootLayout;
    // 0x1: poll stats LiveData, 0x2: attemptStat, 0x8: viewModel, 0x10: full rebind
    private long dirtyFlags = -1;

    public PollAnswerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdMap));
    }

    private PollAnswerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0, which is used below to observe the poll stats
        // LiveData; the three views come from slots 2, 3 and 1.
        super(bindingComponent, root, 1
                , (TextView) bindings[2], (TextView) bindings[3], (LinearProgressIndicator) bindings[1]
        );

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.percentageText.setTag(null);
        this.optionText.setTag(null);
        this.progressBar.setTag(null);

        setRootTag(root);

        // Invalidate to execute the first executeBindings
        initDirtyFlags();
    }

    /**
     * Only field id 0 marks bit 0x1 and returns true, asking for a rebind; any other id is
     * ignored.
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
        super.requestRebind();
    }

    @Override
    public void setPosition(Integer position) {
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
        // 0x10 forces every block in executeBindings, since it lies in both masks, 0x1b and 0x12.
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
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

        // Mask 0x1b covers bits 0x1, 0x2, 0x8 and 0x10, so a change to poll stats, attemptStat or
        // viewModel, or a full rebind, recolours the row. Example: after only a LiveData update
        // the flags are 0x1, so this block runs and the 0x12 block below is skipped.
        if ((dirtyFlags & 0x1bL) != 0) {

            List<String> correctAnswers = null;
            PollAnswerStats pollStats = null;

            // A null attemptStat leaves currentOption null and percentage 0.
            if (attemptStat != null) {
                currentOption = attemptStat.getOption();
                percentage = attemptStat.getAttemptPercentage();
            }

            if (viewModel != null) {
                LiveData livePollStats = viewModel.getPollStats();
                pollStatsLiveData = livePollStats;
                selectedAnswers = viewModel.getSelectedAnswers();
            }
            // Registration is redone on every pass, so a replaced view model's LiveData is
            // observed instead of the old one; passing null, when there is no view model, drops
            // the observation.
            updateLiveDataRegistration(0, pollStatsLiveData);

            if (pollStatsLiveData != null) {
                // getValue returns null before any value is set, which leaves correctAnswers null.
                pollStats = (PollAnswerStats) pollStatsLiveData.getValue();
            }

            if (pollStats != null) {
                correctAnswers = pollStats.getCorrectAnswers();
            }

            PollUiKt.setOptionBackground(rootLayout, correctAnswers, selectedAnswers, currentOption);
            PollUiKt.setAnswerTextColor(percentageText, correctAnswers, selectedAnswers, currentOption);
            PollUiKt.setOptionTextColor(optionText, correctAnswers, selectedAnswers, percentage, currentOption);
            PollUiKt.setProgressColors(progressBar, correctAnswers, selectedAnswers, currentOption);
        }
        // Mask 0x12 means only an attemptStat change or a full rebind rewrites the text and
        // progress. These read currentOption and percentage, which were filled above because 0x12
        // lies inside 0x1b.
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(percentageText, currentOption);
            PollUiKt.setPollProgress(progressBar, percentage);
        }

    }
}
