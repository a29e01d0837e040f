/*
 * Holds direct references to the views of the assessment player layout, as an abstract
 * data-binding base whose concrete subclass creates the views and passes them in. The constructor
 * hands the binding component, root view and observed-field count to ViewDataBinding, then stores
 * each view in a final field that stays fixed for the life of the binding. The view model lives in
 * a protected field that only the subclass's setViewModel fills, so it is null until that call.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import app.catalog.QuizSummaryViewModel;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Abstract holder for the assessment player layout: the drawer root, the toolbar, the section
 * bar, the question pager and the bottom buttons.
 */
public abstract class AbstractAssessmentBinding extends ViewDataBinding {

  /**
   * Each view field is public and final, so callers use it without a lookup but can never point it
   * at another view after construction.
   */
  public final FragmentContainerView assessmentLeftFragment;

  public final ImageView assessmentReviseIcon;

  public final TextView assessmentTimer;

  /**
   * A Barrier is a ConstraintLayout helper that draws nothing; it marks an edge set by the views
   * it references, and other views are constrained to that edge.
   */
  public final Barrier barrier;

  public final View bookmarkBottomBar;

  public final TextView btnCheckAnswer;

  public final MaterialButton btnClear;

  public final TextView btnInstantAnswerNext;

  public final TextView btnPrevious;

  public final TextView btnReviewNext;

  public final TextView btnSaveNext;

  public final ImageView changeLanguageIcon;

  public final ConstraintLayout clBottomBtn;

  public final ConstraintLayout clHeader;

  public final ConstraintLayout clMain;

  public final ConstraintLayout clSolutionHeader;

  public final ConstraintLayout clToolbar;

  public final MaterialCardView cvTimeUp;

  public final DrawerLayout drawerLayout;

  public final FrameLayout fragmentContainer;

  /**
   * Setting the visibility of a ConstraintLayout Group changes the visibility of every view it
   * references together.
   */
  public final Group groupTopView;

  /**
   * Guidelines are invisible anchors, so moving one shifts every view constrained to it.
   */
  public final Guideline guideline;

  public final Guideline guidelineBookmark;

  public final ImageView ivBack;

  public final FrameLayout overlayContainer;

  public final Barrier questionBarrier;

  public final TextView questionDisabledText;

  public final UnScrollableViewPager questionViewPager;

  public final RecyclerView rvSection;

  public final View sectionBottomBar;

  public final View sectionTopBar;

  public final TextView tvBookmark;

  public final TextView tvQuestionPaper;

  public final TextView tvReportError;

  public final TextView tvReportErrorSolution;

  public final AppCompatTextView tvTimeUpMsg;

  public final TextView tvTitle;

  public final TextView tvViewInstructions;

  public final View view1;

  public final View view2;

  public final View viewBookMark;

  public final View viewBottom;

  /**
   * Protected so the subclass's setViewModel can store the model; nothing in this class assigns
   * it.
   */
  protected QuizSummaryViewModel mViewModel;

  /**
   * Many parameters share a type, such as the TextViews and plain Views, so a subclass passing
   * them in the wrong order would still compile yet wire fields to the wrong views; the call must
   * follow this exact order.
   */
  protected AbstractAssessmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView assessmentLeftFragment,
      ImageView assessmentReviseIcon,
      TextView assessmentTimer,
      Barrier barrier,
      View bookmarkBottomBar,
      TextView btnCheckAnswer,
      MaterialButton btnClear,
      TextView btnInstantAnswerNext,
      TextView btnPrevious,
      TextView btnReviewNext,
      TextView btnSaveNext,
      ImageView changeLanguageIcon,
      ConstraintLayout clBottomBtn,
      ConstraintLayout clHeader,
      ConstraintLayout clMain,
      ConstraintLayout clSolutionHeader,
      ConstraintLayout clToolbar,
      MaterialCardView cvTimeUp,
      DrawerLayout drawerLayout,
      FrameLayout fragmentContainer,
      Group groupTopView,
      Guideline guideline,
      Guideline guidelineBookmark,
      ImageView ivBack,
      FrameLayout overlayContainer,
      Barrier questionBarrier,
      TextView questionDisabledText,
      UnScrollableViewPager questionViewPager,
      RecyclerView rvSection,
      View sectionBottomBar,
      View sectionTopBar,
      TextView tvBookmark,
      TextView tvQuestionPaper,
      TextView tvReportError,
      TextView tvReportErrorSolution,
      AppCompatTextView tvTimeUpMsg,
      TextView tvTitle,
      TextView tvViewInstructions,
      View view1,
      View view2,
      View viewBookMark,
      View viewBottom) {
    // ViewDataBinding must be set up first; _localFieldCount tells it how many observable fields
    // this binding can track.
    super(_bindingComponent, _root, _localFieldCount);
    // These assignments only copy references: no view is created, looked up or checked for null
    // here.
    this.assessmentLeftFragment = assessmentLeftFragment;
    this.assessmentReviseIcon = assessmentReviseIcon;
    this.assessmentTimer = assessmentTimer;
    this.barrier = barrier;
    this.bookmarkBottomBar = bookmarkBottomBar;
    this.btnCheckAnswer = btnCheckAnswer;
    this.btnClear = btnClear;
    this.btnInstantAnswerNext = btnInstantAnswerNext;
    this.btnPrevious = btnPrevious;
    this.btnReviewNext = btnReviewNext;
    this.btnSaveNext = btnSaveNext;
    this.changeLanguageIcon = changeLanguageIcon;
    this.clBottomBtn = clBottomBtn;
    this.clHeader = clHeader;
    this.clMain = clMain;
    this.clSolutionHeader = clSolutionHeader;
    this.clToolbar = clToolbar;
    this.cvTimeUp = cvTimeUp;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.groupTopView = groupTopView;
    this.guideline = guideline;
    this.guidelineBookmark = guidelineBookmark;
    this.ivBack = ivBack;
    this.overlayContainer = overlayContainer;
    this.questionBarrier = questionBarrier;
    this.questionDisabledText = questionDisabledText;
    this.questionViewPager = questionViewPager;
    this.rvSection = rvSection;
    this.sectionBottomBar = sectionBottomBar;
    this.sectionTopBar = sectionTopBar;
    this.tvBookmark = tvBookmark;
    this.tvQuestionPaper = tvQuestionPaper;
    this.tvReportError = tvReportError;
    this.tvReportErrorSolution = tvReportErrorSolution;
    this.tvTimeUpMsg = tvTimeUpMsg;
    this.tvTitle = tvTitle;
    this.tvViewInstructions = tvViewInstructions;
    this.view1 = view1;
    this.view2 = view2;
    this.viewBookMark = viewBookMark;
    this.viewBottom = viewBottom;
  }

  /**
   * Abstract, so each concrete binding decides how a new QuizSummaryViewModel is stored and which
   * views are refreshed from it.
   */
  public abstract void setViewModel(QuizSummaryViewModel viewModel);
}
