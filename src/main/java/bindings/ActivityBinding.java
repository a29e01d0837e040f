/*
 * Holds typed references to the channel screen's views, one final field per view, filled once by
 * the constructor from a subclass. The inflate helper inflates activity_message without a parent
 * and wraps it in ActivityMessageBindingImpl, which maps the views into slots and passes them in
 * constructor parameter order. Callers read the fields after inflate; nothing here reassigns them.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import com.airbnb.lottie.LottieAnimationView;
import com.community.customeview.UnSearchAndMentionHeader;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.galridex.reader.R;

/**
 * Abstract holder for the community channel screen: the drawer, the channel header with its
 * member avatars, the search header and the message container.
 */
public abstract class ActivityBinding extends ViewDataBinding {

  /**
   * cardMember1, cardMember2 and cardMembers come from slots 19, 22 and 18 of
   * ActivityMessageBindingImpl, so field order differs from slot order.
   */
  public final MaterialCardView cardMember1;

  public final MaterialCardView cardMember2;

  public final MaterialCardView cardMembers;

  /**
   * ComposeView hosts in slots 12 and 27; the binding holds them but sets no content.
   */
  public final ComposeView cvDropDown;

  public final ComposeView cvDropDownDescription;

  /**
   * The root view, slot 0, found by its tag rather than by id; its tag is cleared once the binding
   * is built.
   */
  public final DrawerLayout drawerLayout;

  /**
   * Slot 1, also found by tag, with its tag cleared afterwards.
   */
  public final FrameLayout flContainer;

  public final FrameLayout frameDrawer;

  public final FrameLayout frameUnread;

  public final LottieAnimationView headphoneAnim;

  public final AppCompatImageButton ibAudioRoom;

  public final AppCompatImageButton ibBack;

  public final AppCompatImageButton ibClose;

  public final AppCompatImageButton ibInfo;

  public final AppCompatImageButton ibMenu;

  /**
   * Unlike the other buttons this one is a plain ImageButton, and the cast in
   * ActivityMessageBindingImpl must match.
   */
  public final ImageButton ibSearch;

  public final AppCompatImageView ivMember1;

  public final AppCompatImageView ivMember2;

  public final LinearLayoutCompat llHeader;

  public final LinearLayoutCompat llMain;

  public final NavigationView navView;

  public final AppBarLayout normalHeader;

  public final UnSearchAndMentionHeader searchHeader;

  /**
   * Not a view but the binding of an included layout; it is null when the layout had no view in
   * slot 2.
   */
  public final ShimmerLayoutBinding shimmerLayout;

  public final Toolbar toolBar;

  public final AppCompatTextView txtChannel;

  public final AppCompatTextView txtEntity;

  public final AppCompatTextView txtInitialsMember1;

  public final AppCompatTextView txtInitialsMember2;

  public final AppCompatTextView txtMemberCount;

  /**
   * _localFieldCount is the number of observable local fields; ActivityMessageBindingImpl passes
   * 0. The view parameters must keep this order, since the subclass passes its slots by position.
   */
  protected ActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardMember1,
      MaterialCardView cardMember2,
      MaterialCardView cardMembers,
      ComposeView cvDropDown,
      ComposeView cvDropDownDescription,
      DrawerLayout drawerLayout,
      FrameLayout flContainer,
      FrameLayout frameDrawer,
      FrameLayout frameUnread,
      LottieAnimationView headphoneAnim,
      AppCompatImageButton ibAudioRoom,
      AppCompatImageButton ibBack,
      AppCompatImageButton ibClose,
      AppCompatImageButton ibInfo,
      AppCompatImageButton ibMenu,
      ImageButton ibSearch,
      AppCompatImageView ivMember1,
      AppCompatImageView ivMember2,
      LinearLayoutCompat llHeader,
      LinearLayoutCompat llMain,
      NavigationView navView,
      AppBarLayout normalHeader,
      UnSearchAndMentionHeader searchHeader,
      ShimmerLayoutBinding shimmerLayout,
      Toolbar toolBar,
      AppCompatTextView txtChannel,
      AppCompatTextView txtEntity,
      AppCompatTextView txtInitialsMember1,
      AppCompatTextView txtInitialsMember2,
      AppCompatTextView txtMemberCount) {
    // Every field is assigned exactly once here, so the references never change after
    // construction.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardMember1 = cardMember1;
    this.cardMember2 = cardMember2;
    this.cardMembers = cardMembers;
    this.cvDropDown = cvDropDown;
    this.cvDropDownDescription = cvDropDownDescription;
    this.drawerLayout = drawerLayout;
    this.flContainer = flContainer;
    this.frameDrawer = frameDrawer;
    this.frameUnread = frameUnread;
    this.headphoneAnim = headphoneAnim;
    this.ibAudioRoom = ibAudioRoom;
    this.ibBack = ibBack;
    this.ibClose = ibClose;
    this.ibInfo = ibInfo;
    this.ibMenu = ibMenu;
    this.ibSearch = ibSearch;
    this.ivMember1 = ivMember1;
    this.ivMember2 = ivMember2;
    this.llHeader = llHeader;
    this.llMain = llMain;
    this.navView = navView;
    this.normalHeader = normalHeader;
    this.searchHeader = searchHeader;
    this.shimmerLayout = shimmerLayout;
    this.toolBar = toolBar;
    this.txtChannel = txtChannel;
    this.txtEntity = txtEntity;
    this.txtInitialsMember1 = txtInitialsMember1;
    this.txtInitialsMember2 = txtInitialsMember2;
    this.txtMemberCount = txtMemberCount;
  }

  /** Inflates activity_message, which builds ActivityMessageBindingImpl. */
  public static ActivityBinding inflate(LayoutInflater inflater) {
    // The inflated view has no parent and is not attached, so the caller attaches
    // binding.getRoot() itself.
    return new ActivityMessageBindingImpl(null, inflater.inflate(R.layout.activity_message, null, false));
  }
}
