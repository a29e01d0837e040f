/*
 * Data binding for the assessment layout, whose root is a DrawerLayout. A static table gives 41
 * view IDs slots 1 to 41; mapBindings walks the inflated tree into a 42-entry array with the root
 * in slot 0, and the private constructor casts each slot to its view type and hands them to
 * AbstractAssessmentBinding. No expressions are bound: invalidateAll sets a dirty flag and
 * requests a rebind, executeBindings only clears the flag, and hasPendingBindings reports whether
 * it is set. setViewModel stores the model without touching the flag.
 */
package app.databinding;

import app.res.IdRes;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.catalog.QuizSummaryViewModel;
import com.galridex.reader.R;

public class AssessmentBindingImpl extends AbstractAssessmentBinding {

    /**
     * Keys are view IDs and values are slot indices; mapBindings puts each matching view at its
     * slot, e.g. the view with IdRes.btn_previous lands in bindings[34]. Slot 0 is absent because
     * it holds the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put( IdRes.cl_main, 1);
        sViewsWithIds.put( IdRes.cl_toolbar, 2);
        sViewsWithIds.put( IdRes.ivBack, 3);
        sViewsWithIds.put( IdRes.tvTitle, 4);
        sViewsWithIds.put( IdRes.assessment_revise_icon, 5);
        sViewsWithIds.put( IdRes.change_language_icon, 6);
        sViewsWithIds.put( IdRes.assessment_timer, 7);
        sViewsWithIds.put( IdRes.groupTopView, 8);
        sViewsWithIds.put( IdRes.cl_header, 9);
        sViewsWithIds.put( IdRes.tvQuestionPaper, 10);
        sViewsWithIds.put( IdRes.view1, 11);
        sViewsWithIds.put( IdRes.tvViewInstructions, 12);
        sViewsWithIds.put( IdRes.view2, 13);
        sViewsWithIds.put( IdRes.tvReportError, 14);
        sViewsWithIds.put( IdRes.barrier, 15);
        sViewsWithIds.put( IdRes.sectionTopBar, 16);
        sViewsWithIds.put( IdRes.rv_section, 17);
        sViewsWithIds.put( IdRes.sectionBottomBar, 18);
        sViewsWithIds.put( IdRes.cl_solution_header, 19);
        sViewsWithIds.put( IdRes.guidelineBookmark, 20);
        sViewsWithIds.put( IdRes.tvBookmark, 21);
        sViewsWithIds.put( IdRes.viewBookMark, 22);
        sViewsWithIds.put( IdRes.tvReportErrorSolution, 23);
        sViewsWithIds.put( IdRes.bookmarkBottomBar, 24);
        sViewsWithIds.put( IdRes.questionBarrier, 25);
        sViewsWithIds.put( IdRes.questionViewPager, 26);
        sViewsWithIds.put( IdRes.cv_time_up, 27);
        sViewsWithIds.put( IdRes.tv_timeUp_msg, 28);
        sViewsWithIds.put( IdRes.overlay_container, 29);
        sViewsWithIds.put( IdRes.question_disabled_text, 30);
        sViewsWithIds.put( IdRes.cl_bottom_btn, 31);
        sViewsWithIds.put( IdRes.guideline, 32);
        sViewsWithIds.put( IdRes.view_bottom, 33);
        sViewsWithIds.put( IdRes.btn_previous, 34);
        sViewsWithIds.put( IdRes.btn_clear, 35);
        sViewsWithIds.put( IdRes.btn_review_next, 36);
        sViewsWithIds.put( IdRes.btn_save_next, 37);
        sViewsWithIds.put( IdRes.btn_check_answer, 38);
        sViewsWithIds.put( IdRes.btn_instant_answer_next, 39);
        sViewsWithIds.put( IdRes.fragment_container, 40);
        sViewsWithIds.put( IdRes.assessment_left_fragment, 41);
    }

    /**
     * Starts at -1, every bit set, so the binding counts as pending before the constructor's
     * invalidateAll replaces it with 0x2. It is read and written only under the instance lock.
     */
    private long mDirtyFlags = -1L;

    public AssessmentBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 42 is the slot count, the root plus the 41 table entries; the null argument means no
        // included layouts are mapped. A view absent from the layout leaves its slot null.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 42, null, sViewsWithIds));
    }
    private AssessmentBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The 0 tells ViewDataBinding to watch no observable fields, which matches onFieldChange
        // always returning false. Each cast must match the view class in the layout, or
        // construction throws ClassCastException.
        super(bindingComponent, view, 0
            , (androidx.fragment.app.FragmentContainerView) bindings[41]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.Barrier) bindings[15]
            , (android.view.View) bindings[24]
            , (android.widget.TextView) bindings[38]
            , (com.google.android.material.button.MaterialButton) bindings[35]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.google.android.material.card.MaterialCardView) bindings[27]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[40]
            , (androidx.constraintlayout.widget.Group) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[32]
            , (androidx.constraintlayout.widget.Guideline) bindings[20]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[29]
            , (androidx.constraintlayout.widget.Barrier) bindings[25]
            , (android.widget.TextView) bindings[30]
            , (com.galridex.reader.customviews.UnScrollableViewPager) bindings[26]
            , (androidx.recyclerview.widget.RecyclerView) bindings[17]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[33]
            );
        // The root carried a tag so mapBindings could recognise it; clearing it and then calling
        // setRootTag stores this binding on the root view, where DataBindingUtil.getBinding looks
        // it up.
        this.drawerLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Only stores the model; no dirty bit is set, no rebind is requested, and executeBindings
     * reads nothing from it, so the views do not change when a new model is set.
     */
    @Override
    public void setViewModel(QuizSummaryViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings true until executeBindings runs.
            mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings for a later frame rather than running it now.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all a rebind does here; no view is written.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never marks the binding dirty.
        return false;
    }
}
