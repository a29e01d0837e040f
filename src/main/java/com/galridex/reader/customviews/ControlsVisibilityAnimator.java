/*
 * Runs the show and hide animations of a styled player controller through a five-value state
 * machine held in visibilityState. With auto-hide on, hiding has two stages: after the show
 * timeout, the background, center and top controls fade while the progress bar and bottom bar
 * slide partway down, and later the progress bar slides fully out. An explicit hide fades and
 * slides everything in one animation. Each animator set writes the state when it starts and ends,
 * and setVisibilityState turns those writes into owner visibility changes and listener
 * notifications. Show requests that arrive during a hide animation are kept in hidePending and
 * replayed when it ends, and resetHideTimer schedules the next hide on the owner's message queue.
 */
package com.galridex.reader.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.R;

import java.util.ArrayList;
import java.util.List;

final class ControlsVisibilityAnimator {
    // All bars are shown.
    private static final int STATE_SHOWING = 0;
    // The main bar is hidden, only the progress bar is shown.
    private static final int STATE_MAIN_BAR_HIDDEN = 1;
    // The whole controller is hidden.
    private static final int STATE_HIDDEN = 2;
    // A hide animation is running.
    private static final int STATE_FADE_OUT = 3;
    // A show animation is running.
    private static final int STATE_FADE_IN = 4;

    /**
     * Set when a show is requested during a hide animation (state FADE_OUT). Each hide set's end
     * listener then posts resumeShowRunnable and clears the flag, so the controller reverses only
     * after the hide has finished.
     */
    private boolean hidePending;
    /**
     * Last value returned by isLayoutTransitioning. When true, the hideable views go INVISIBLE,
     * the progress bar loses its bottom margin and the scrubber animations are skipped.
     */
    private boolean lastLayoutState = false;
    private final GraphyStyledPlayerControlView styledPlayerControlView;
    /**
     * Each runnable is built once and kept in a final field because View.removeCallbacks matches
     * by instance, and cancelPendingHides must pass the same objects that were posted.
     */
    private final Runnable resumeShowRunnable;
    private final Runnable hideAllRunnable;
    private final Runnable hideProgressRunnable;
    private final Runnable hideMainBarRunnable;
    private final Runnable hideCallback;
    private final View.OnLayoutChangeListener layoutChangeListener;
    private boolean autoHideEnabled;
    private int visibilityState;
    /**
     * Views whose visibility this class sets in updateProgressViewLayout. It is a plain list, so
     * adding one view twice stores two entries, and each remove drops only one.
     */
    private final List<View> managedViews;
    private final View backgroundView;
    private final ViewGroup centerControls;
    private final ViewGroup topControls;
    private final ViewGroup bottomBar;
    private final View progressView;
    /**
     * The five sets move between states: hideMainBarSet from SHOWING to MAIN_BAR_HIDDEN,
     * slideOutSet from MAIN_BAR_HIDDEN to HIDDEN, fadeOutSet from SHOWING to HIDDEN, fadeInSet
     * from MAIN_BAR_HIDDEN to SHOWING, and slideInSet from HIDDEN to SHOWING.
     */
    private final AnimatorSet hideMainBarSet;
    private final AnimatorSet slideOutSet;
    private final AnimatorSet fadeOutSet;
    private final AnimatorSet fadeInSet;
    private final AnimatorSet slideInSet;

    public ControlsVisibilityAnimator(GraphyStyledPlayerControlView owner) {
        styledPlayerControlView = owner;
        resumeShowRunnable = () -> applyShowTransition();
        hideAllRunnable = () -> hideAllBars();
        hideProgressRunnable = () -> hideProgressBar();
        hideMainBarRunnable = () -> hideMainBar();
        hideCallback = () -> hideController();
        layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        autoHideEnabled = true;
        visibilityState = STATE_SHOWING;
        managedViews = new ArrayList<>();
        backgroundView = owner.findViewById(R.id.exo_controls_background);
        centerControls = (ViewGroup) owner.findViewById(R.id.exo_center_controls);
        topControls = (ViewGroup) owner.findViewById(com.galridex.reader.R.id.top_controls);
        bottomBar = (ViewGroup) owner.findViewById(R.id.exo_bottom_bar);
        progressView = owner.findViewById(R.id.exo_progress);

        // Alpha runs from 1 to 0 over the owning set's 250 ms. This one animator is played by both
        // hideMainBarSet and fadeOutSet, so its listeners fire for either.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(val -> applySlideAlpha(val));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Once fully transparent, the faded views are also made INVISIBLE.
                // slideInAnimator's start listener makes them VISIBLE again before fading them
                // back in.
                if (backgroundView != null) backgroundView.setVisibility(View.INVISIBLE);
                if (centerControls != null) centerControls.setVisibility(View.INVISIBLE);
                if (topControls != null) topControls.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // The scrubber shrinks over the same 250 ms as the fade. This is skipped when
                // lastLayoutState is true, because updateProgressViewLayout keeps the scrubber
                // hidden in that layout state.
                if (progressView instanceof DefaultTimeBar && !lastLayoutState) {
                    ((DefaultTimeBar) progressView).hideScrubber(250L);
                }
            }
        });

        // Mirror of alphaAnimator, running from 0 to 1, and shared by fadeInSet and slideInSet.
        ValueAnimator slideInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        slideInAnimator.setInterpolator(new LinearInterpolator());
        slideInAnimator.addUpdateListener(val -> applyFadeAlpha(val));
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is restored at the start rather than the end, so the alpha ramp up
                // from 0 can be seen.
                if (backgroundView != null) backgroundView.setVisibility(View.VISIBLE);
                if (centerControls != null) centerControls.setVisibility(View.VISIBLE);
                if (topControls != null) topControls.setVisibility(View.VISIBLE);
                if (progressView instanceof DefaultTimeBar && !lastLayoutState) {
                    ((DefaultTimeBar) progressView).showScrubber(250L);
                }
            }
        });

        Resources resources = owner.getResources();
        // translationY offsets. mainBarOffset lowers the bars until only a strip as high as the
        // progress bar stays in view, and hiddenOffset lowers them by the whole bottom bar height.
        // For example, with a 60 px bottom bar and a 12 px progress bar, stage one moves the bars
        // 48 px and stage two moves them from 48 to 60 px.
        float mainBarOffset = resources.getDimension(R.dimen.exo_styled_bottom_bar_height)
                - resources.getDimension(R.dimen.exo_styled_progress_bar_height);
        float hiddenOffset = resources.getDimension(R.dimen.exo_styled_bottom_bar_height);

        hideMainBarSet = new AnimatorSet();
        hideMainBarSet.setDuration(250L);
        hideMainBarSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The resting state is set before any replayed show, so applyShowTransition sees
                // MAIN_BAR_HIDDEN and picks fadeInSet.
                setVisibilityState(STATE_MAIN_BAR_HIDDEN);
                if (hidePending) {
                    // Posted rather than called, so the new set starts only after this end
                    // callback has returned.
                    owner.post(resumeShowRunnable);
                    hidePending = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // While FADE_OUT holds, hide() and hideImmediately() return early and
                // resetHideTimer schedules nothing.
                setVisibilityState(STATE_FADE_OUT);
            }
        });
        hideMainBarSet.play(alphaAnimator)
                .with(createTranslationAnimator(0.0f, mainBarOffset, progressView))
                .with(createTranslationAnimator(0.0f, mainBarOffset, bottomBar));

        slideOutSet = new AnimatorSet();
        slideOutSet.setDuration(250L);
        slideOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibilityState(STATE_HIDDEN);
                if (hidePending) {
                    owner.post(resumeShowRunnable);
                    hidePending = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                setVisibilityState(STATE_FADE_OUT);
            }
        });
        // Starts at mainBarOffset, where hideMainBarSet left the bars. It has no alpha animator
        // because the faded views are already transparent.
        slideOutSet.play(createTranslationAnimator(mainBarOffset, hiddenOffset, progressView))
                .with(createTranslationAnimator(mainBarOffset, hiddenOffset, bottomBar));

        fadeOutSet = new AnimatorSet();
        fadeOutSet.setDuration(250L);
        fadeOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibilityState(STATE_HIDDEN);
                if (hidePending) {
                    owner.post(resumeShowRunnable);
                    hidePending = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                setVisibilityState(STATE_FADE_OUT);
            }
        });
        // One-step hide from SHOWING: fades the views and slides the bars the full hiddenOffset at
        // the same time.
        fadeOutSet.play(alphaAnimator)
                .with(createTranslationAnimator(0.0f, hiddenOffset, progressView))
                .with(createTranslationAnimator(0.0f, hiddenOffset, bottomBar));

        fadeInSet = new AnimatorSet();
        fadeInSet.setDuration(250L);
        fadeInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibilityState(STATE_SHOWING);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                setVisibilityState(STATE_FADE_IN);
            }
        });
        // Starts at mainBarOffset, reversing hideMainBarSet, for when only the progress strip is
        // showing.
        fadeInSet.play(slideInAnimator)
                .with(createTranslationAnimator(mainBarOffset, 0.0f, progressView))
                .with(createTranslationAnimator(mainBarOffset, 0.0f, bottomBar));

        slideInSet = new AnimatorSet();
        slideInSet.setDuration(250L);
        slideInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibilityState(STATE_SHOWING);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                setVisibilityState(STATE_FADE_IN);
            }
        });
        slideInSet.play(slideInAnimator)
                .with(createTranslationAnimator(hiddenOffset, 0.0f, progressView))
                .with(createTranslationAnimator(hiddenOffset, 0.0f, bottomBar));
    }

    /**
     * Receives alphaAnimator's values from 1 to 0, while applyFadeAlpha below receives
     * slideInAnimator's values from 0 to 1. Null views are skipped because findViewById returns
     * null for ids that are not in the layout.
     */
    private void applySlideAlpha(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        if (backgroundView != null) backgroundView.setAlpha(value);
        if (centerControls != null) centerControls.setAlpha(value);
        if (topControls != null) topControls.setAlpha(value);
    }

    private void applyFadeAlpha(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        if (backgroundView != null) backgroundView.setAlpha(value);
        if (centerControls != null) centerControls.setAlpha(value);
        if (topControls != null) topControls.setAlpha(value);
    }

    /**
     * Animates the translationY property by name, so each move is an offset from the view's
     * laid-out position and does not trigger a new layout pass.
     */
    private static ObjectAnimator createTranslationAnimator(float start, float end, View view) {
        return ObjectAnimator.ofFloat(view, "translationY", start, end);
    }

    /**
     * Runs on the owner's layout passes once addLayoutListener has been called. The layout refresh
     * runs only when lastLayoutState flips, and it is posted so the layout params are not changed
     * during the current pass.
     */
    private void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean isTransitioning = isLayoutTransitioning();
        if (lastLayoutState != isTransitioning) {
            lastLayoutState = isTransitioning;
            view.post(() -> updateProgressViewLayout());
        }
        // For example, old bounds 0..800 and new bounds 0..1080 give widths of 800 and 1080, so
        // onLayoutSettled is posted.
        boolean widthChanged = (right - left) != (oldRight - oldLeft);
        if (!lastLayoutState && widthChanged) {
            view.post(() -> onLayoutSettled());
        }
    }

    private void onLayoutSettled() {}

    /**
     * Negative delays are dropped. A delay of zero still posts, so the runnable runs on a later
     * pass of the owner's message queue.
     */
    private void postDelayed(Runnable runnable, long delayMs) {
        if (delayMs >= 0L) {
            styledPlayerControlView.postDelayed(runnable, delayMs);
        }
    }

    /**
     * Entering HIDDEN sets the owner GONE, and only leaving HIDDEN sets it VISIBLE, so moves among
     * the other states leave its visibility alone. Listeners hear only real changes: SHOWING to
     * FADE_OUT notifies them, but setting HIDDEN again while already hidden does not.
     */
    private void setVisibilityState(int newState) {
        int previousState = visibilityState;
        visibilityState = newState;
        if (newState == STATE_HIDDEN) {
            styledPlayerControlView.setVisibility(View.GONE);
        } else if (previousState == STATE_HIDDEN) {
            styledPlayerControlView.setVisibility(View.VISIBLE);
        }
        if (previousState != newState) {
            styledPlayerControlView.notifyVisibilityListeners();
        }
    }

    /**
     * These views are hidden while lastLayoutState is true: the bottom bar and the skip and seek
     * buttons, matched by their ExoPlayer ids.
     */
    private boolean isHideableView(View view) {
        int viewId = view.getId();
        return viewId == R.id.exo_bottom_bar ||
                viewId == R.id.exo_prev ||
                viewId == R.id.exo_next ||
                viewId == R.id.exo_rew ||
                viewId == R.id.exo_rew_with_amount ||
                viewId == R.id.exo_ffwd ||
                viewId == R.id.exo_ffwd_with_amount;
    }

    /**
     * With auto-hide off, no animation plays: the state jumps straight to SHOWING, which makes the
     * owner VISIBLE if it was HIDDEN.
     */
    private void applyShowTransition() {
        if (!autoHideEnabled) {
            setVisibilityState(STATE_SHOWING);
            resetHideTimer();
            return;
        }

        // SHOWING breaks out only to restart the timer. FADE_IN returns without touching the
        // timer. For FADE_OUT, the show is deferred, and the timer reset after the switch is
        // skipped by resetHideTimer's FADE_OUT check.
        switch (visibilityState) {
            case STATE_MAIN_BAR_HIDDEN:
                fadeInSet.start();
                break;
            case STATE_HIDDEN:
                slideInSet.start();
                break;
            case STATE_FADE_OUT:
                // Show again once the running hide animation has ended.
                hidePending = true;
                break;
            case STATE_FADE_IN:
                return;
            default:
                break;
        }
        resetHideTimer();
    }

    private void updateProgressViewLayout() {
        if (progressView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
            Resources resources = styledPlayerControlView.getResources();
            // The margin is 0 in the transitioning layout, and otherwise ExoPlayer's progress
            // bottom margin in pixels.
            int bottomMargin = lastLayoutState ? 0 : resources.getDimensionPixelSize(R.dimen.exo_styled_progress_margin_bottom);
            layoutParams.bottomMargin = bottomMargin;
            progressView.setLayoutParams(layoutParams);
            if (progressView instanceof DefaultTimeBar) {
                DefaultTimeBar defaultTimeBar = (DefaultTimeBar) progressView;
                if (lastLayoutState) {
                    defaultTimeBar.hideScrubber(true);
                } else {
                    // In MAIN_BAR_HIDDEN the scrubber stays hidden. In FADE_OUT it is left alone,
                    // since alphaAnimator's start listener already shrinks it. In every other
                    // state it is shown.
                    int state = visibilityState;
                    if (state == STATE_MAIN_BAR_HIDDEN) {
                        defaultTimeBar.hideScrubber(false);
                    } else if (state != STATE_FADE_OUT) {
                        defaultTimeBar.showScrubber();
                    }
                }
            }
        }
        // Managed views are refreshed with the same rule setManagedView applies when a view is
        // added.
        for (View view : managedViews) {
            int visibility = (lastLayoutState && isHideableView(view)) ? View.INVISIBLE : View.VISIBLE;
            view.setVisibility(visibility);
        }
    }

    private boolean isLayoutTransitioning() {
        return false;
    }

    private void hideAllBars() {
        fadeOutSet.start();
    }

    private void hideController() {
        setVisibilityState(STATE_HIDDEN);
    }

    /**
     * Stage one of auto-hide. Stage two, slideOutSet, is scheduled 2000 ms after stage one starts,
     * so after the 250 ms animation the progress strip stays alone for about 1750 ms.
     */
    private void hideMainBar() {
        hideMainBarSet.start();
        postDelayed(hideProgressRunnable, 2000L);
    }

    private void hideProgressBar() {
        slideOutSet.start();
    }

    public boolean isFullyVisible() {
        // True only in the resting SHOWING state with the owner also reporting the controller
        // visible, so it is false during either animation.
        return visibilityState == STATE_SHOWING && this.styledPlayerControlView.isControllerVisible();
    }

    public void addLayoutListener() {
        styledPlayerControlView.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void removeLayoutListener() {
        styledPlayerControlView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Stretches the background over the owner's own bounds in local coordinates. For example, left
     * 100 and right 500 give a width of 400, placed at 0..400.
     */
    public void layoutBackground(boolean changed, int left, int top, int right, int bottom) {
        if (backgroundView != null) {
            backgroundView.layout(0, 0, right - left, bottom - top);
        }
    }

    /**
     * Removes every hide runnable from the owner's queue. An animator set that is already running
     * keeps going.
     */
    public void cancelPendingHides() {
        styledPlayerControlView.removeCallbacks(hideCallback);
        styledPlayerControlView.removeCallbacks(hideAllRunnable);
        styledPlayerControlView.removeCallbacks(hideMainBarRunnable);
        styledPlayerControlView.removeCallbacks(hideProgressRunnable);
    }

    /**
     * During FADE_OUT nothing is rescheduled. A pending show calls back into this method through
     * applyShowTransition once the hide has ended.
     */
    public void resetHideTimer() {

        if (visibilityState == STATE_FADE_OUT) {
            return;
        }

        cancelPendingHides();

        int timeoutMs = styledPlayerControlView.getShowTimeoutMs();
        // A timeout of 0 or less turns auto-hide off entirely, after the old callbacks have
        // already been cancelled.
        if (timeoutMs <= 0) {
            return;
        }

        // With auto-hide off, the whole controller is hidden at once after the timeout. In
        // MAIN_BAR_HIDDEN only stage two remains, 2000 ms away. Otherwise stage one follows after
        // the timeout.
        if (!autoHideEnabled) {
            postDelayed(hideCallback, timeoutMs);
        } else if (visibilityState == STATE_MAIN_BAR_HIDDEN) {
            postDelayed(hideProgressRunnable, 2000L);
        } else {
            postDelayed(hideMainBarRunnable, timeoutMs);
        }
    }

    public void setAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
    }

    public void setManagedView(View view, boolean managed) {
        if (view == null) {
            return;
        }
        // Unmanaged views are made GONE as well as dropped from the list.
        if (!managed) {
            view.setVisibility(View.GONE);
            managedViews.remove(view);
        } else {
            int visibility = (lastLayoutState && isHideableView(view))
                    ? View.INVISIBLE : View.VISIBLE;
            view.setVisibility(visibility);
            managedViews.add(view);
        }
    }

    /**
     * The owner is made visible, refreshed and given play/pause focus before the transition.
     * applyShowTransition runs even when the owner is already visible, which restarts the hide
     * timer.
     */
    public void show() {
        if (!styledPlayerControlView.isControllerVisible()) {
            styledPlayerControlView.setVisibility(View.VISIBLE);
            styledPlayerControlView.updateAll();
            styledPlayerControlView.requestPlayPauseFocus();
        }
        applyShowTransition();
    }

    public boolean containsManagedView(View view) {
        return view != null && managedViews.contains(view);
    }

    /**
     * Skipped while already hiding or hidden. Otherwise it cancels the scheduled stages and, with
     * auto-hide on, goes straight to HIDDEN: slideOutSet from the partial state, fadeOutSet from
     * any other.
     */
    public void hide() {
        if (visibilityState == STATE_FADE_OUT || visibilityState == STATE_HIDDEN) {
            return;
        }

        cancelPendingHides();

        if (!autoHideEnabled) {
            setVisibilityState(STATE_HIDDEN);
            return;
        }

        if (visibilityState == STATE_MAIN_BAR_HIDDEN) {
            slideOutSet.start();
        } else {
            fadeOutSet.start();
        }
    }

    /**
     * Same guard as hide(), but it jumps to HIDDEN without animating, which sets the owner GONE
     * and notifies the listeners.
     */
    public void hideImmediately() {
        if (visibilityState == STATE_FADE_OUT || visibilityState == STATE_HIDDEN) {
            return;
        }

        cancelPendingHides();
        setVisibilityState(STATE_HIDDEN);
    }
}
