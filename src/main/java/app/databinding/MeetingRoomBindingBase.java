/*
 * Abstract data-binding base that gives typed access to the meeting room screen's views. These
 * include a container, the root and timer ConstraintLayouts, two ComposeViews, a timer Group, a
 * back image, message and timer texts, a progress bar and a thumbnail. A subclass finds the views
 * and passes them to the constructor, which forwards the binding component, root and field count
 * to ViewDataBinding and then stores each view.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class MeetingRoomBindingBase extends ViewDataBinding {
    @NonNull
    public final FrameLayout clContainer;
    /**
     * Holds the layout's root view. MeetingRoomBinding fills it from slot 0 of its mapped array.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Filled from the view with ID clTimer.
     */
    @NonNull
    public final ConstraintLayout timerLayout;
    @NonNull
    public final ComposeView composeView;
    @NonNull
    public final ComposeView composeViewAvatar;
    @NonNull
    public final androidx.constraintlayout.widget.Group groupTimer;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivBack;
    @NonNull
    public final TextView messageText;
    /**
     * Filled from the view with ID progressbar_meeting_room.
     */
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final ImageView thumbnail;
    @NonNull
    public final TextView timerLabel;
    @NonNull
    public final TextView timerText;

  /**
   * Parameter order fixes which array slot each field receives in MeetingRoomBinding.
   */
  protected MeetingRoomBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout clContainer
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , ConstraintLayout timerLayout
        , ComposeView composeView
        , ComposeView composeViewAvatar
        , androidx.constraintlayout.widget.Group groupTimer
        , androidx.appcompat.widget.AppCompatImageView ivBack
        , TextView messageText
        , ProgressBar progressBar
        , ImageView thumbnail
        , TextView timerLabel
        , TextView timerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clContainer = clContainer;
        this.rootLayout = rootLayout;
        this.timerLayout = timerLayout;
        this.composeView = composeView;
        this.composeViewAvatar = composeViewAvatar;
        this.groupTimer = groupTimer;
        this.ivBack = ivBack;
        this.messageText = messageText;
        this.progressBar = progressBar;
        this.thumbnail = thumbnail;
        this.timerLabel = timerLabel;
        this.timerText = timerText;
    }

}
