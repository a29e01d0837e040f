/*
 * Holds typed references to the views of a screen built from an AppBarLayout with a
 * CollapsingToolbarLayout, a ViewPager and several frames, card and button views. A subclass hands
 * over views it has already located through the protected constructor. Callers then reach each
 * view as a public final field. The abstract class adds no binding logic of its own; the rebinding
 * work comes from ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;

public abstract class CollapsingPagerBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final FrameLayout frameBottom;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final AppCompatImageButton buttonBack;

    @NonNull
    public final AppCompatImageButton buttonClose;

    @NonNull
    public final LinearLayoutCompat llContainer;

    @NonNull
    public final FrameLayout frameContent;

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    @NonNull
    public final AppCompatTextView txtTitle;

    @NonNull
    public final LinearLayout linearLayout;

    /**
     * Views are taken by position and stored one-to-one. A subclass must pass them in the declared
     * order. Several parameters share a type (three FrameLayouts, two AppCompatImageButtons), so
     * swapping two of them still compiles but wires the wrong view.
     */
    protected CollapsingPagerBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppBarLayout appBar, MaterialCardView cardView
            , FrameLayout frameBottom, FrameLayout frameLayout, AppCompatImageButton buttonBack
            , AppCompatImageButton buttonClose
            , LinearLayoutCompat llContainer, FrameLayout frameContent, CoordinatorLayout coordinator
            , ViewPager viewPager, CollapsingToolbarLayout collapsingToolbar, AppCompatTextView txtTitle
            , LinearLayout linearLayout) {
        // Java requires the superclass call first. It records the binding component, the root view
        // and the count of observable local fields before any view field is set.
        super(_bindingComponent, _root, _localFieldCount);
        // The @NonNull markers are not checked here; each argument is stored exactly as passed, so
        // the subclass must supply views it has actually found.
        this.appBar = appBar;
        this.cardView = cardView;
        this.frameBottom = frameBottom;
        this.frameLayout = frameLayout;
        this.buttonBack = buttonBack;
        this.buttonClose = buttonClose;
        this.llContainer = llContainer;
        this.frameContent = frameContent;
        this.coordinator = coordinator;
        this.viewPager = viewPager;
        this.collapsingToolbar = collapsingToolbar;
        this.txtTitle = txtTitle;
        this.linearLayout = linearLayout;
    }

}
