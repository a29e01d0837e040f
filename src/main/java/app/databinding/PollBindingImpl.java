/*
 * Binds a live-poll screen to a LivePollViewModel. Five LiveData values from the view model are
 * observed in slots 0 to 4. Each change sets its own dirty bit, and executeBindings uses bit masks
 * to re-read only the affected LiveData and update only the dependent views through PollUiKt
 * helpers. Two ClickHandler listeners route button clicks through handleClick to the view model.
 * Setting a new view model sets a bit that forces every data branch to run.
 */
package app.databinding;

import app.resources.IdRes;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.LivePollViewModel;
import app.listeners.ClickHandler;
import com.galridex.reader.R;

import com.galridex.reader.models.PollAnswerStats;
import com.galridex.reader.models.PollDetail;
import com.galridex.reader.utility.PollUiKt;

import java.util.List;

public class PollBindingImpl extends AbstractScreenBinding implements ClickHandler.ClickCallback {

    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * Dirty bits: 1 poll status, 2 answer stats, 4 current-poll flag, 8 leaderboard flag, 16 poll
     * detail, 32 view model, and 64 for a full rebind. Bits 128 to 1024 only ever appear in
     * executeBindings' local copy.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    /**
     * Built with id 2, so it reaches handleClick case 2 and onPrimaryButtonClick;
     * rightClickListener uses id 1 and reaches onSecondaryButtonClick.
     */
    private final android.view.View.OnClickListener leftClickListener;
    private final android.view.View.OnClickListener rightClickListener;

    static {
        // Only slots 12 to 15 come from this id map; mapBindings fills slots 0 to 11 without it,
        // giving the 16 slots requested below.
        viewIdMap.put(IdRes.tvPollRemainingTime, 12);
        viewIdMap.put(IdRes.view, 13);
        viewIdMap.put(IdRes.pollHeaderGroup, 14);
        viewIdMap.put(IdRes.pollAnswerGroup, 15);
    }

    public PollBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 16, null, viewIdMap));
    }

    private PollBindingImpl(DataBindingComponent component, View view, Object[] objectArray) {
        // A local field count of 5 matches the five LiveData registration slots, 0 to 4, used in
        // executeBindings.
        super(component, view, 5, (Button) objectArray[11], (Button) objectArray[10], (ConstraintLayout) objectArray[6], (ImageView) objectArray[7], (Group) objectArray[15], (Group) objectArray[14], (Group) objectArray[5], (RecyclerView) objectArray[4], (RecyclerView) objectArray[3], (TextView) objectArray[9], (TextView) objectArray[8], (TextView) objectArray[1], (TextView) objectArray[12], (TextView) objectArray[2], (View) objectArray[13]);
        primaryButton.setTag(null);
        secondaryButton.setTag(null);
        constraintLayout.setTag(null);
        imageView.setTag(null);
        rootLayout = (ConstraintLayout) objectArray[0];
        rootLayout.setTag(null);
        group3.setTag(null);
        recyclerView1.setTag(null);
        recyclerView2.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        labelText.setTag(null);
        messageText.setTag(null);
        setRootTag(view);
        // The ids 2 and 1 must match the case labels in handleClick.
        leftClickListener = new ClickHandler(this, 2);
        rightClickListener = new ClickHandler(this, 1);
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            // 64 sets the bit that falls inside every mask in executeBindings, so the first pass
            // computes every value, updates every view and attaches the click listeners.
            dirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    /**
     * Field id 0 means the observed object itself changed; any other id is ignored. Returning true
     * tells the base class to schedule a rebind.
     */
    private boolean onChangeTitle(LiveData liveData, int i) {
        if (i == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAnswerStats(LiveData liveData, int i) {
        if (i == 0) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAnswerFlag(LiveData liveData, int i) {
        if (i == 0) {
            synchronized (this) {
                dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLeaderboardFlag(LiveData liveData, int i) {
        if (i == 0) {
            synchronized (this) {
                dirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePollDetail(LiveData liveData, int i) {
        if (i == 0) {
            synchronized (this) {
                dirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    /**
     * i is the registration slot used in updateLiveDataRegistration, so slot 0 is poll status, 1
     * stats, 2 current-poll flag, 3 leaderboard flag and 4 poll detail.
     */
    @Override
    protected boolean onFieldChange(int i, Object object, int i2) {
        switch (i) {
            case 0:
                return onChangeTitle((LiveData) object, i2);
            case 1:
                return onChangeAnswerStats((LiveData) object, i2);
            case 2:
                return onChangeAnswerFlag((LiveData) object, i2);
            case 3:
                return onChangeLeaderboardFlag((LiveData) object, i2);
            case 4:
                return onChangePollDetail((LiveData) object, i2);
            default:
                return false;
        }
    }

    @Override
    public void setViewModel(LivePollViewModel pollViewModel) {
        this.viewModel = pollViewModel;
        synchronized (this) {
            // Bit 32 is inside every data mask in executeBindings, so a new view model
            // re-registers all five LiveData slots and recomputes every value.
            dirtyFlags |= 32L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final void handleClick(int i, View view) {
        // Both cases do nothing while no view model is set.
        switch (i) {
            case 1: {
                LivePollViewModel pollViewModel = this.viewModel;
                if (pollViewModel != null) {
                    pollViewModel.onSecondaryButtonClick();
                }
                break;
            }
            case 2: {
                LivePollViewModel pollViewModel = this.viewModel;
                if (pollViewModel != null) {
                    pollViewModel.onPrimaryButtonClick();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long l;
        synchronized (this) {
            // The bits are copied and cleared under the lock, so a change that arrives while
            // binding sets new bits for the next pass instead of being lost.
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        LivePollViewModel viewModel = this.viewModel;
        String title;
        boolean isLeaderboardPoll;
        int firstListVisibility;
        int pollNumber;
        String questionType;
        List<String> correctAnswers;
        boolean isCurrentPoll;
        boolean includeInLeaderBoard;
        int secondListVisibility;
        // 0x7F covers bits 1 to 64, so any pending change enters this branch; otherwise all locals
        // take their defaults.
        if ((l & 0x7FL) != 0L) {
            LiveData titleLiveData = viewModel != null ? viewModel.getPollStatus() : null;
            // Registering slot 0 with a new LiveData moves the observer to it, or stops observing
            // when it is null.
            updateLiveDataRegistration(0, titleLiveData);
            title = titleLiveData != null ? (String) titleLiveData.getValue() : null;
            // 0x63 is 64, 32, 2 and 1. For example, a poll-status change alone (l = 1) still
            // re-reads the stats here, because the answer text uses both values.
            if ((l & 0x63L) != 0L) {
                LiveData answerStatsLiveData = viewModel != null ? viewModel.getPollStats() : null;
                updateLiveDataRegistration(1, answerStatsLiveData);
                PollAnswerStats stats = answerStatsLiveData != null ? (PollAnswerStats) answerStatsLiveData.getValue() : null;
                correctAnswers = stats != null ? stats.getCorrectAnswers() : null;
            } else {
                correctAnswers = null;
            }
            // 0x6D is 64, 32, 8, 4 and 1, the bits that affect the layout visibility call, which
            // uses both flags and the title.
            if ((l & 0x6DL) != 0L) {
                LiveData isCurrentPollLiveData;
                LiveData isLeaderboardPollLiveData;
                if (viewModel != null) {
                    isCurrentPollLiveData = viewModel.getIsCurrentPoll();
                    isLeaderboardPollLiveData = viewModel.getIsLeaderboardPoll();
                } else {
                    isCurrentPollLiveData = null;
                    isLeaderboardPollLiveData = null;
                }
                updateLiveDataRegistration(2, isCurrentPollLiveData);
                updateLiveDataRegistration(3, isLeaderboardPollLiveData);
                Boolean isCurrentValue = isCurrentPollLiveData != null ? (Boolean) isCurrentPollLiveData.getValue() : null;
                Boolean lbValue = isLeaderboardPollLiveData != null ? (Boolean) isLeaderboardPollLiveData.getValue() : null;
                isCurrentPoll = ViewDataBinding.safeUnbox(isCurrentValue);
                isLeaderboardPoll = ViewDataBinding.safeUnbox(lbValue);
                if ((l & 0x64L) != 0L) {
                    // 256 and 128 only record which way isCurrentPoll went in the local copy; they
                    // are never written back to dirtyFlags.
                    l |= isCurrentPoll ? 256L : 128L;
                }
                if ((l & 0x68L) != 0L) {
                    l |= isLeaderboardPoll ? 1024L : 512L;
                }
                // A null flag unboxes to false, which hides the first list and shows the second.
                firstListVisibility = ((l & 0x64L) != 0L && !isCurrentPoll) ? View.GONE : View.VISIBLE;
                // For example, with l = 8 and isLeaderboardPoll true, the mask 0x68 matches and
                // the second list becomes GONE.
                secondListVisibility = ((l & 0x68L) != 0L && isLeaderboardPoll) ? View.GONE : View.VISIBLE;
            } else {
                isCurrentPoll = false;
                isLeaderboardPoll = false;
                firstListVisibility = 0;
                secondListVisibility = 0;
            }
            // 0x71 is 64, 32, 16 and 1; poll detail is re-read on a poll-status change because the
            // text visibility below depends on both.
            if ((l & 0x71L) != 0L) {
                LiveData pollDetailLiveData = viewModel != null ? viewModel.getPollDetail() : null;
                updateLiveDataRegistration(4, pollDetailLiveData);
                PollDetail pollDetail = pollDetailLiveData != null ? (PollDetail) pollDetailLiveData.getValue() : null;
                // 0x70 leaves out bit 1, so on a poll-status-only change, pollNumber stays 0 and
                // questionType null; those views are not updated in that pass anyway.
                if ((l & 0x70L) != 0L && pollDetail != null) {
                    questionType = pollDetail.getType();
                    pollNumber = pollDetail.getPollNumber();
                } else {
                    pollNumber = 0;
                    questionType = null;
                }
                // Read on every pass through this branch, since the text visibility call uses it
                // whenever 0x71 matches.
                includeInLeaderBoard = pollDetail != null ? pollDetail.getIncludeInLeaderBoard() : false;
            } else {
                includeInLeaderBoard = false;
                pollNumber = 0;
                questionType = null;
            }
        } else {
            secondListVisibility = 0;
            isCurrentPoll = false;
            includeInLeaderBoard = false;
            title = null;
            isLeaderboardPoll = false;
            firstListVisibility = 0;
            correctAnswers = null;
            pollNumber = 0;
            questionType = null;
        }

        // Bit 64 is only set by markAllDirty, so the listeners are attached on the first pass and
        // are not reattached on later data changes.
        if ((l & 0x40L) != 0L) {
            primaryButton.setOnClickListener(this.leftClickListener);
            secondaryButton.setOnClickListener(this.rightClickListener);
        }
        // Each view update below is guarded by the mask of the bits it depends on. With l = 1,
        // this call, icon, answer text and text visibility run, while both list visibilities and
        // the title and type texts are skipped.
        if ((l & 0x6DL) != 0L) {
            PollUiKt.setPollLayoutVisibility(constraintLayout, isCurrentPoll, isLeaderboardPoll, title);
        }
        if ((l & 0x61L) != 0L) {
            PollUiKt.setPollIcon(imageView, title);
            PollUiKt.setPollGroupVisibility(group3, title);
            PollUiKt.setPollResultText(subtitleText, title);
        }
        if ((l & 0x64L) != 0L) {
            recyclerView1.setVisibility(firstListVisibility);
        }
        if ((l & 0x68L) != 0L) {
            recyclerView2.setVisibility(secondListVisibility);
        }
        if ((l & 0x63L) != 0L) {
            PollUiKt.setPollAnswerText(titleText, title, correctAnswers);
        }
        if ((l & 0x70L) != 0L) {
            PollUiKt.setPollTitle(labelText, pollNumber);
            PollUiKt.setQuestionTypeText(messageText, questionType);
        }
        if ((l & 0x71L) != 0L) {
            PollUiKt.setPollTextVisibility(messageText, title, includeInLeaderBoard);
        }
    }


}
