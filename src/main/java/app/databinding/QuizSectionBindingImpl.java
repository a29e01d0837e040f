/*
 * Binds one quiz row: the item's title, its selected state and click actions, plus image
 * visibility driven by a LiveData flag in the view model. Each setter stores its value, sets a
 * dirty bit and requests a rebind. executeBindings() then snapshots the bits and updates only the
 * views tied to the bits that changed. The LiveData is registered as local field 0, so a new value
 * arrives through onFieldChange and onLiveDataChanged as bit 0x1. Clicks on the image and the text
 * pass through ClickHandler into handleClick, which reads the listener, item and position at the
 * moment of the click.
 */
package app.databinding;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.adapters.OnItemActionListener;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.catalog.QuizSummaryViewModel;
import androidx.appcompat.content.res.AppCompatResources;
import app.listeners.ClickHandler;
import app.listeners.ClickHandler.ClickCallback;
import com.galridex.reader.R;
import com.galridex.reader.utility.ListItem;

public class QuizSectionBindingImpl extends QuizSectionBinding implements ClickCallback {

  /**
   * Null, so mapBindings gets no id table here; it still fills the three slots cast below.
   */
  private static final SparseIntArray viewIds = null;

  /**
   * Created once in the constructor and reused. executeBindings() attaches it only on a full
   * rebind (bit 0x20).
   */
  private final View.OnClickListener onUnblockClick;

  private final View.OnClickListener onCardClick;

  /**
   * -1 sets every bit until the constructor's markDirty() overwrites it.
   */
  private long dirtyFlags = -1;

  public QuizSectionBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null,
        viewIds));
  }

  private QuizSectionBindingImpl(DataBindingComponent bindingComponent, View root,Object[]bindings) {
    // 1 is the local field count: one observable slot, used for the view model's LiveData.
    super(bindingComponent, root, 1
        ,(androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        ,(android.widget.ImageView) bindings[2]
        ,(android.widget.TextView) bindings[1]
        );
    this.constraintRoot.setTag(null);
    this.quizImage.setTag(null);
    this.quizText.setTag(null);
    this.setRootTag(root);
    // Source ids 2 and 1 select the branch in handleClick. executeBindings() attaches this listener to quizImage
    // and onCardClick to quizText.
    this.onUnblockClick = new ClickHandler(this, 2);
    this.onCardClick = new ClickHandler(this, 1);
    markDirty();
  }

  /**
   * Only field 0 is handled. Setting 0x1 makes the next executeBindings() recompute quizImage visibility.
   */
  private boolean onLiveDataChanged(LiveData object,int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void setListener(OnItemActionListener listener) {
    // Flag bits per setter: listener 0x8, item 0x2, position 0x4, view model 0x10. executeBindings() checks
    // neither 0x8 nor 0x4, because handleClick reads those fields when the click happens.
    mListener = listener;
    synchronized(this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setQuizItem(ListItem QuizItem) {
    mQuizItem = QuizItem;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setPosition(Integer position) {
    mPosition = position;
    synchronized(this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setViewModel(QuizSummaryViewModel viewModel) {
    mViewModel = viewModel;
    synchronized(this) {
      dirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  public void markDirty() {
    synchronized(this) {
      // This is an assignment, not an OR. It replaces pending bits with 0x20, which every check in
      // executeBindings() includes, so everything is rebound.
      dirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId,Object variable,int fieldId) {
    // Only local field 0 exists, matching the count of 1 passed to the base constructor; any other
    // id is ignored.
    switch (localFieldId) {
      case 0 :
        return onLiveDataChanged((LiveData) variable, fieldId);
    }
    return false;
  }

  @Override
  public final void handleClick(int sourceId , View callbackArg) {
    switch(sourceId) {
      case 1: {
        OnItemActionListener listener = mListener;
        ListItem QuizItem = mQuizItem;
        Integer position = mPosition;


        if (listener != null) {
          listener.onItemToggle(QuizItem, position, false);
        }
        break;
      }
      case 2: {
        OnItemActionListener listener = mListener;
        ListItem QuizItem = mQuizItem;
        Integer position = mPosition;


        if (listener != null) {
          listener.onItemClick(QuizItem, position);
        }
        break;
      }
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear under the lock, so bits set by a setter after this point stay for the
    // next executeBindings().
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    ListItem QuizItem = mQuizItem;
    QuizSummaryViewModel viewModel = mViewModel;
    // These defaults reach the views when data is missing. A null view model leaves the LiveData
    // null, its value unboxes to false and the image is GONE. A null item gives no title,
    // grey_darker text, the black icon and the inactive background.
    LiveData viewModelGetState = null;
    Boolean viewModelGetStateGetValue = null;
    boolean viewModelGetStateGetValueInt = false;
    int viewModelGetStateGetValueIntViewVISIBLEViewGONE = 0;
    boolean booleanSecondState = false;
    String quizItemGetSecondState = null;
    int booleanSecondStateColorWhiteColorGrey_darker = 0;
    android.graphics.drawable.Drawable booleanSecondStateQuizSectionSelectedStateDrawableRoundedBlueButtonInactiveBackgroundDrawable = null;
    android.graphics.drawable.Drawable booleanSecondStateIcQuizInfoWhiteDrawableIcQuizInfoBlackDrawable = null;

    // flag bits: 0x1 live data value, 0x2 quiz item, 0x10 view model, 0x20 full rebind
    if ((dirtyFlags & 0x31L) != 0) {



      // Example: setQuizItem alone sets 0x2, and 0x2 & 0x31 is 0, so this block is skipped.
      // setViewModel sets 0x10, which enters it.
      if (viewModel != null) {
        viewModelGetState = viewModel.getResultVisible();
      }
      // Called even when viewModelGetState is null, so a new view model, or none, replaces the
      // LiveData observed in slot 0.
      updateLiveDataRegistration(0, viewModelGetState);


      if (viewModelGetState != null) {
        viewModelGetStateGetValue = (Boolean) viewModelGetState.getValue();
      }


      // A null LiveData or a null value both unbox to false.
      viewModelGetStateGetValueInt = ViewDataBinding.safeUnbox(viewModelGetStateGetValue);
      if((dirtyFlags & 0x31L) != 0) {
        if(viewModelGetStateGetValueInt) {
          dirtyFlags |= 0x80L;
        }
        else {
          dirtyFlags |= 0x40L;
        }
      }
      viewModelGetStateGetValueIntViewVISIBLEViewGONE = ((viewModelGetStateGetValueInt) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // Runs on an item change or a full rebind. For dirty 0x2, 0x2 & 0x22 is 0x2, so title, colors
    // and drawables are recomputed, while visibility is left alone.
    if ((dirtyFlags & 0x22L) != 0) {



      if (QuizItem != null) {
        quizItemGetSecondState = QuizItem.getTitle();
      }


      if (QuizItem != null) {
        booleanSecondState = QuizItem.isSelected();
      }
      if((dirtyFlags & 0x22L) != 0) {
        if(booleanSecondState) {
            dirtyFlags |= 0x200L;
            dirtyFlags |= 0x800L;
            dirtyFlags |= 0x2000L;
        }
        else {
            dirtyFlags |= 0x100L;
            dirtyFlags |= 0x400L;
            dirtyFlags |= 0x1000L;
        }
      }


      // Selected rows get white text, the white info icon and the selected background. Unselected
      // rows get grey_darker text, the black icon and the inactive background.
      booleanSecondStateColorWhiteColorGrey_darker = (booleanSecondState) ? (ColorRes.white) : (ColorRes.grey_darker);
      // Each drawable is loaded with the context of the view that shows it.
      booleanSecondStateQuizSectionSelectedStateDrawableRoundedBlueButtonInactiveBackgroundDrawable = ((booleanSecondState) ? (AppCompatResources.getDrawable(constraintRoot.getContext(), R.drawable.quiz_section_selected_state)) : (AppCompatResources.getDrawable(constraintRoot.getContext(), R.drawable.rounded_blue_button_inactive_background)));
      booleanSecondStateIcQuizInfoWhiteDrawableIcQuizInfoBlackDrawable = ((booleanSecondState) ? (AppCompatResources.getDrawable(quizImage.getContext(), R.drawable.ic_quiz_info_white)) : (AppCompatResources.getDrawable(quizImage.getContext(), R.drawable.ic_quiz_info_black)));
    }
    if ((dirtyFlags & 0x22L) != 0) {

      ViewBindingAdapter.setBackground(this.constraintRoot, booleanSecondStateQuizSectionSelectedStateDrawableRoundedBlueButtonInactiveBackgroundDrawable);
      ImageViewBindingAdapter.setImageDrawable(this.quizImage, booleanSecondStateIcQuizInfoWhiteDrawableIcQuizInfoBlackDrawable);
      TextViewBindingAdapter.setText(this.quizText, quizItemGetSecondState);
      // The color resource id is resolved against quizText's context.
      this.quizText.setTextColor(ViewDataBinding.getColorFromResource(quizText, booleanSecondStateColorWhiteColorGrey_darker));
    }
    // Both this block and the item block write quizImage, but different properties: drawable
    // there, visibility here.
    if ((dirtyFlags & 0x31L) != 0) {

      this.quizImage.setVisibility(viewModelGetStateGetValueIntViewVISIBLEViewGONE);
    }
    // Only on a full rebind, because the listeners never change after construction; a setter call
    // does not reattach them.
    if ((dirtyFlags & 0x20L) != 0) {

      this.quizImage.setOnClickListener(onUnblockClick);
      this.quizText.setOnClickListener(onCardClick);
    }
  }

}
