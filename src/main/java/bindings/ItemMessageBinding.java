/*
 * Holds the item_message row and exposes fifty-one of its views, each resolved once by id in the
 * constructor so adapters can read them without further lookups. inflate builds the tree from the
 * layout and hands the root to bind, which calls the constructor with a null component and zero
 * local fields. The ItemMessageBindingImpl subclass reaches the same constructor with its own
 * component. The code here only finds the views and sets nothing on them.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.R;

/** Binding for item_message: the views its screens read, each found from the root by id. */
public class ItemMessageBinding extends ViewsOnlyBinding {

  /**
   * Every field is final and assigned exactly once. Each is null when the inflated layout has no
   * view with that id, so callers must check before use on layouts that may leave a view out.
   */
  public final LinearLayout layoutContainer;
  public final LinearLayout layoutDateHeader;
  public final AppCompatTextView txtDate;
  public final LinearLayout layoutMessage;
  public final LinearLayout layoutChannelInfo;
  /**
   * Typed as plain View, so any widget class under this id matches without a cast failure. The
   * same holds for viewSelected and viewReplyDivider.
   */
  public final View viewUnreadDot;
  public final AppCompatTextView txtMentionedBy;
  public final AppCompatTextView txtChannelName;
  public final AppCompatTextView txtEntityTitle;
  public final AppCompatTextView txtPinned;
  public final LinearLayout layoutMessageBody;
  public final View viewSelected;
  public final AppCompatImageView imgAvatar;
  /**
   * txtAvatarInitials and txtInitials are separate ids, looked up independently; one being present
   * does not mean the other is.
   */
  public final AppCompatTextView txtAvatarInitials;
  public final AppCompatTextView txtInitials;
  public final LinearLayout layoutMessageContent;
  public final AppCompatTextView txtSenderName;
  public final AppCompatTextView txtUserName;
  public final AppCompatImageView imgAdminBadge;
  public final AppCompatTextView txtTime;
  public final AppCompatTextView txtMessage;
  /**
   * The three RecyclerView fields below get no adapter or layout manager from this class. Whoever
   * shows the row must supply them.
   */
  public final FrameLayout layoutImageGrid;
  public final RecyclerView rvImages;
  public final RecyclerView rvAttachments;
  public final RecyclerView rvAssets;
  public final LinearLayout layoutLinkPreview;
  public final AppCompatImageView imgLinkPreview;
  public final AppCompatImageView imgLinkFavicon;
  public final AppCompatTextView txtLinkSiteName;
  public final AppCompatTextView txtLinkTitle;
  public final AppCompatTextView txtLinkDescription;
  public final LinearLayout layoutAudioRoomLive;
  /**
   * Declared as LinearLayout, so the view with this id must be a LinearLayout or a subclass of it,
   * or the constructor throws ClassCastException.
   */
  public final LinearLayout flowReactions;
  public final RecyclerView rvParticipants;
  public final AppCompatTextView txtReplyCount;
  public final View viewReplyDivider;
  public final LinearLayout layoutReplyToThread;
  public final LinearLayout layoutStartThread;
  /**
   * replyBar, replyCount and replyPreview are ids distinct from txtReplyCount and the thread
   * layouts, and each is found separately.
   */
  public final LinearLayout replyBar;
  public final AppCompatTextView replyCount;
  public final AppCompatTextView replyPreview;
  public final AppCompatTextView txtUnblock;
  public final LinearLayout layoutWelcome;
  public final AppCompatTextView txtWelcomeTitle;
  public final LinearLayout layoutWelcomeCreator;
  public final AppCompatTextView txtWelcomeCreator;
  public final LinearLayout layoutWelcomeThreads;
  public final AppCompatTextView txtWelcomeThreads;
  public final LinearLayout layoutWelcomeConnect;
  public final AppCompatTextView txtWelcomeConnect;
  /**
   * This is a plain Button, unlike the AppCompat text and image types used elsewhere, so the view
   * in the layout must extend Button.
   */
  public final Button btnEnableNotifications;

  /**
   * Runs the base constructor first, then fills every field. The order of the lookups below does
   * not matter, because each one searches the whole tree from root.
   */
  protected ItemMessageBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    layoutContainer = root.findViewById(R.id.layout_container);
    layoutDateHeader = root.findViewById(R.id.layout_date_header);
    txtDate = root.findViewById(R.id.txt_date);
    layoutMessage = root.findViewById(R.id.layout_message);
    layoutChannelInfo = root.findViewById(R.id.layout_channel_info);
    viewUnreadDot = root.findViewById(R.id.view_unread_dot);
    txtMentionedBy = root.findViewById(R.id.txt_mentioned_by);
    txtChannelName = root.findViewById(R.id.txt_channel_name);
    txtEntityTitle = root.findViewById(R.id.txt_entity_title);
    txtPinned = root.findViewById(R.id.txt_pinned);
    layoutMessageBody = root.findViewById(R.id.layout_message_body);
    viewSelected = root.findViewById(R.id.view_selected);
    imgAvatar = root.findViewById(R.id.img_avatar);
    txtAvatarInitials = root.findViewById(R.id.txt_avatar_initials);
    txtInitials = root.findViewById(R.id.txt_initials);
    layoutMessageContent = root.findViewById(R.id.layout_message_content);
    txtSenderName = root.findViewById(R.id.txt_sender_name);
    txtUserName = root.findViewById(R.id.txt_user_name);
    imgAdminBadge = root.findViewById(R.id.img_admin_badge);
    txtTime = root.findViewById(R.id.txt_time);
    txtMessage = root.findViewById(R.id.txt_message);
    layoutImageGrid = root.findViewById(R.id.layout_image_grid);
    rvImages = root.findViewById(R.id.rv_images);
    rvAttachments = root.findViewById(R.id.rv_attachments);
    rvAssets = root.findViewById(R.id.rv_assets);
    layoutLinkPreview = root.findViewById(R.id.layout_link_preview);
    imgLinkPreview = root.findViewById(R.id.img_link_preview);
    imgLinkFavicon = root.findViewById(R.id.img_link_favicon);
    txtLinkSiteName = root.findViewById(R.id.txt_link_site_name);
    txtLinkTitle = root.findViewById(R.id.txt_link_title);
    txtLinkDescription = root.findViewById(R.id.txt_link_description);
    layoutAudioRoomLive = root.findViewById(R.id.layout_audio_room_live);
    flowReactions = root.findViewById(R.id.flow_reactions);
    rvParticipants = root.findViewById(R.id.rv_participants);
    txtReplyCount = root.findViewById(R.id.txt_reply_count);
    viewReplyDivider = root.findViewById(R.id.view_reply_divider);
    layoutReplyToThread = root.findViewById(R.id.layout_reply_to_thread);
    layoutStartThread = root.findViewById(R.id.layout_start_thread);
    replyBar = root.findViewById(R.id.reply_bar);
    replyCount = root.findViewById(R.id.reply_count);
    replyPreview = root.findViewById(R.id.reply_preview);
    txtUnblock = root.findViewById(R.id.txt_unblock);
    layoutWelcome = root.findViewById(R.id.layout_welcome);
    txtWelcomeTitle = root.findViewById(R.id.txt_welcome_title);
    layoutWelcomeCreator = root.findViewById(R.id.layout_welcome_creator);
    txtWelcomeCreator = root.findViewById(R.id.txt_welcome_creator);
    layoutWelcomeThreads = root.findViewById(R.id.layout_welcome_threads);
    txtWelcomeThreads = root.findViewById(R.id.txt_welcome_threads);
    layoutWelcomeConnect = root.findViewById(R.id.layout_welcome_connect);
    txtWelcomeConnect = root.findViewById(R.id.txt_welcome_connect);
    btnEnableNotifications = root.findViewById(R.id.btn_enable_notifications);
  }

  /**
   * The parent only supplies layout params during inflation. Attaching happens in the next step,
   * which throws NullPointerException if attachToParent is true and parent is null.
   */
  public static ItemMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * Accepts any root already inflated from item_message. On a root from another layout, every
   * unmatched field is left null.
   */
  public static ItemMessageBinding bind(View root) {
    return new ItemMessageBinding(null, root, 0);
  }
}
