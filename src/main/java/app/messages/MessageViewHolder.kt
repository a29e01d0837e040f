/*
 * Draws one row of a message list into an ItemMessageBinding. The row is one of four kinds: a
 * welcome card, a date header, a notice for a blocked sender, or a full message. A full message
 * can show a pinned or bookmarked marker, text, avatar, reply count, participants, attachments,
 * reactions, a link preview and thread controls. bind picks the kind from isWelcomeMessage, then
 * an empty id, then isFromBlockedUser. The notification-prompt and admin-badge steps then run for
 * every row and can override what the chosen branch set. Holders are recycled, so branches set
 * visibility, backgrounds and listeners explicitly, and clicks go to the adapter, the fragment or
 * a block sheet.
 */
package app.messages

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.attachment.AttachmentOpener
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.attachment.MessageFilter
import app.attachment.SessionManager
import app.community.adapters.FileThumbnailAdapter
import app.community.adapters.MessageFileAdapter
import app.community.adapters.MemberAdapter
import app.community.fragments.MessageFragment
import app.permission.askPermissionsFromActivity
import bindings.ItemMessageBinding
import com.community.fragments.BlockUserBottomSheet
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel
import io.noties.markwon.Markwon
import res.AttrRes
import res.DrawableRes
import res.StringRes

/**
 * listType decides whether the channel info strip is filled in, and currentUserId is compared with
 * the message id to show the selection marker. The activity supplies resources, the theme and the
 * fragment manager.
 */
class MessageViewHolder(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val adapter: MessageAdapter,
    private val binding: ItemMessageBinding,
    private val currentUserId : String?,
    private val listType: MessageFilter
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Called from the notification prompt's button. It updates the welcome title and the button in
     * place, without rebinding, once the POST_NOTIFICATIONS result arrives.
     */
    fun requestNotificationPermission() {
        activity.askPermissionsFromActivity(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) {
            // On acceptance the title switches to the enabled text and the button is hidden,
            // matching what bind shows when isNotificationEnabled is true.
            if (it.isAccepted) {
                binding.txtWelcomeTitle.setText("You’ve enabled notifications ✅")
                binding.btnEnableNotifications.visibility = View.GONE
            }
        }
            .onDenied { deniedPermissions ->
                binding.txtWelcomeTitle.setText("Enable notifications to never miss a reply\n on your message")
                binding.btnEnableNotifications.visibility = View.VISIBLE
                // foreverDenied is a non-empty list only when the system will no longer show the
                // dialog. In that case the user is toasted and sent to app settings, the only
                // place the permission can still be granted.
                if (deniedPermissions.foreverDenied.isNullOrEmpty().not()) {
                    ChannelUtils.showToast(activity, "Kindly provide notifications permission")
                    ChannelUtils.openAppSettings(activity)
                }
            }
    }

    /**
     * Picks the layout in this order: welcome message, then date header (null or empty id), then
     * blocked sender, then a normal message. The selection, notification-prompt and admin-badge
     * steps after the if/else run for all rows, so they win over anything set inside the branches.
     */
    fun bind(message: MessageModel,position :Int) {
        if (message.isWelcomeMessage) {
            binding.layoutMessage.visibility = View.VISIBLE
            binding.layoutDateHeader.visibility = View.GONE
            // Passing 0 removes any background left by a recycled message row, such as the ripple
            // or the highlight colour set further down.
            binding.layoutMessageBody.setBackgroundResource(0)
            binding.imgAvatar.visibility = View.VISIBLE
            binding.txtAvatarInitials.visibility = View.GONE
            // The welcome card uses a fixed drawable as its avatar instead of a loaded profile
            // image, so the initials view is hidden.
            binding.imgAvatar.setImageResource(DrawableRes.howler_og)
            binding.layoutMessageContent.visibility = View.GONE
            binding.txtUnblock.visibility = View.GONE
            binding.layoutWelcome.visibility = View.VISIBLE
            binding.layoutMessageBody.visibility = View.VISIBLE
            binding.layoutWelcomeCreator.visibility = View.VISIBLE
            binding.layoutWelcomeThreads.visibility = View.VISIBLE
            binding.layoutWelcomeConnect.visibility = View.VISIBLE
            binding.btnEnableNotifications.visibility = View.GONE
            // Creators and members see different welcome copy. Only the creator's title is static;
            // the member's title embeds the app name.
            if (SessionManager.isCreator()) {
                binding.txtWelcomeTitle.setText("Welcome to your very own community 🎉")
                binding.txtWelcomeCreator.setText("Get a hang of what\nyour subscribers are upto.")
                binding.txtWelcomeThreads.setText("Vibe with your community\nby initiating conversations,\ndoing AMAs, and events.")
                binding.txtWelcomeConnect.setText("Connect all you want.\nShare media, voice notes,\nand reactions.")
            } else {
                // Builds the possessive form of the app name, e.g. an app name "Foo" gives
                // "Foo's", so the title reads "Welcome to Foo's community 🎉".
                val appName = "${activity.getString(StringRes.app_name)}'s"
                binding.txtWelcomeTitle.text = "Welcome to $appName community 🎉"
                binding.txtWelcomeCreator.setText("Interact with the creator\ndirectly. Tag them\nif you need help")
                binding.txtWelcomeThreads.setText("Have a query?\nStart a thread and let\nthe community handle the rest")
                binding.txtWelcomeConnect.setText("Connect with the community.\nShare media, voice notes,\nand reactions.")
            }
        } else {
            val messageId = message.id
            // A message with a null or empty id is a date separator, not a real message. Only its
            // createdAt is shown, formatted by ChannelUtils.formatDate, and the text is null when
            // createdAt is null.
            if (messageId.isNullOrEmpty()) {
                binding.layoutMessage.visibility = View.GONE
                binding.layoutDateHeader.visibility = View.VISIBLE
                binding.txtDate.setText(message.createdAt?.let { ChannelUtils.formatDate(it) })
            } else {
                // Posts from blocked senders are replaced by a notice. It is the hidden-post text
                // in gray followed by a bold, primary-coloured " unblock them" label, built as two
                // spannables and appended.
                if(message.isFromBlockedUser){
                    binding.layoutMessage.visibility = View.VISIBLE
                    binding.layoutDateHeader.visibility = View.GONE
                    //hide thread rendering views
                    binding.layoutMessageBody.visibility = View.GONE
                    binding.layoutWelcome.visibility = View.GONE
                    binding.txtUnblock.visibility = View.VISIBLE
                    // Clears the start drawable that the notification-prompt step puts on
                    // txtUnblock, since a recycled holder may have shown that prompt before.
                    binding.txtUnblock.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                    val hiddenParentMessage = activity.getString(StringRes.post_hidden_msg)
                    val hiddenParentMessageSpannable = SpannableString(hiddenParentMessage)
                    val textColor = Color.parseColor("#49454F")
                    val grayColorSpan = ForegroundColorSpan(textColor)
                    hiddenParentMessageSpannable.setSpan(grayColorSpan, 0, hiddenParentMessageSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    binding.txtUnblock.text = hiddenParentMessageSpannable

                    val unblockThemLabel = activity.getString(StringRes.unblock_them)
                    val unblockThemLabelBold = StyleSpan(Typeface.BOLD)
                    // The label gets a leading space so it does not touch the gray text. Both
                    // spans are sized for that extra character: the bold span ends at label length
                    // + 1, which equals the spannable's full length.
                    val unblockThemLabelSpannable = SpannableString(" ${activity.getString(StringRes.unblock_them)}")
                    val colorPrimary = ContextCompat.getColor(activity,
                        AttrRes.colorPrimary
                    )
                    unblockThemLabelSpannable.setSpan(ForegroundColorSpan(colorPrimary), 0, unblockThemLabelSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    unblockThemLabelSpannable.setSpan(unblockThemLabelBold, 0, unblockThemLabel.length + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    // append keeps the spans of the text set just above, so the gray and the bold,
                    // coloured parts stay separate.
                    binding.txtUnblock.append(unblockThemLabelSpannable)

                    // The whole notice is clickable, not just the label. The sheet opens with
                    // block and fromComments both false.
                    binding.txtUnblock.setOnClickListener {
                        val blockSheet = BlockUserBottomSheet.newInstance(message, block = false, fromComments = false)
                        blockSheet.show(adapter.activity.supportFragmentManager, "tag_sheet_transaction_fragment")
                    }
                } else {
                    // Any non-null pinned value shows "Pinned", whatever it holds. The let returns
                    // Unit, which is non-null, so the bookmark check and the fallback are skipped.
                    // The bookmark branch runs only when pinned is null. The run block runs only
                    // when both pinned and isBookmarked are null.
                    message.pinned?.let {
                        binding.txtPinned.visibility = View.VISIBLE
                        binding.txtPinned.setText("Pinned")
                        // Removes any bookmark icon a recycled row may still carry, because the
                        // "Pinned" label has no icon.
                        binding.txtPinned.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                        binding.layoutContainer.setBackgroundColor(ContextCompat.getColor(activity, AttrRes.pinned_yellow_bg))
                    }
                        ?: message.isBookmarked?.let {
                            if (it) {
                                binding.txtPinned.visibility = View.VISIBLE
                                binding.txtPinned.setText("Bookmarked")
                                binding.layoutContainer.setBackgroundColor(ContextCompat.getColor(activity, AttrRes.pinned_yellow_bg))
                                binding.txtPinned.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.bookmark__favorite,0,0,0)
                            } else {
                                binding.txtPinned.visibility = View.GONE
                                binding.layoutContainer.setBackgroundColor(ContextCompat.getColor(activity, AttrRes.white))
                            }
                        }
                        ?: run {
                            binding.txtPinned.visibility = View.GONE
                            binding.layoutContainer.setBackgroundColor(ContextCompat.getColor(activity, AttrRes.white))
                        }

                    binding.layoutMessage.visibility = View.VISIBLE
                    binding.layoutDateHeader.visibility = View.GONE
                    val outValue = TypedValue()
                    // Resolves the theme's selectable-item ripple. It is used as the body
                    // background only when the message is not highlighted.
                    activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    if (message.isHighlighted) {
                        // Highlighted messages fade the body background from colorPrimary80 to
                        // transparent over 1500 ms. The animator drives the view's backgroundColor
                        // property through setBackgroundColor, so the body ends transparent
                        // instead of using the ripple.
                        val anim = ObjectAnimator.ofObject(binding.layoutMessageBody, "backgroundColor",
                            ArgbEvaluator(),
                            ContextCompat.getColor(activity, AttrRes.colorPrimary80),
                            Color.TRANSPARENT)
                        anim.setDuration(1500)
                        anim.start()
                    } else {
                        binding.layoutMessageBody.setBackgroundResource(outValue.resourceId)
                    }
                    binding.layoutMessageContent.visibility = View.VISIBLE
                    binding.layoutMessageBody.visibility = View.VISIBLE
                    binding.layoutWelcome.visibility = View.GONE
                    binding.txtUnblock.visibility = View.GONE
                    if (message.text.isNullOrEmpty().not()) {
                        // The markdown is rendered only if parseMessageText returns non-null. The
                        // text view is made visible even when the parse result is null.
                        val messageText = ChannelUtils.parseMessageText(message.text)
                        val markwon = Markwon.create(activity)
                        if (messageText != null) {
                            markwon.setMarkdown(binding.txtMessage, messageText)
                            // Spans are applied after Markwon has set the text, on the same
                            // TextView. The adapter gets the text with a space before every
                            // newline, e.g. "hi\nthere" becomes "hi \nthere".
                            adapter.applyMessageSpans(message, messageText.replace("\n", " \n"), binding.txtMessage)
                        }
                        binding.txtMessage.visibility = View.VISIBLE
                    } else {
                        binding.txtMessage.visibility = View.GONE
                    }
                    // Senders with memberType 1 get their name padded with a space on each side
                    // and a small rounded background. Other names are set plain and the background
                    // is cleared.
                    if (message.sender?.memberType == 1) {
                        binding.txtSenderName.setText(" ${message.sender?.let { ChannelUtils.getDisplayName(it) }} ")
                        binding.txtSenderName.setBackgroundResource(DrawableRes.shape_rounded_small)
                    } else {
                        // this will reset background to default
                        binding.txtSenderName.text = message.sender?.let { ChannelUtils.getDisplayName(it) }
                        binding.txtSenderName.setBackgroundResource(0)
                    }
                    // The avatar is reset to visible and the initials hidden before loading.
                    // MediaPicker.loadImage is also given the initials view, the display name and
                    // the avatar colour.
                    binding.imgAvatar.visibility = View.VISIBLE
                    binding.txtAvatarInitials.visibility = View.GONE
                    MediaPicker.loadImage(binding.imgAvatar, message.sender?.profileImage, binding.txtAvatarInitials, ChannelUtils.getDisplayName(message.sender), message.sender?.avatarColor)

                    binding.txtTime.setText(message.createdAt?.let { ChannelUtils.formatTime(it) })

                    // The reply count shows only when it is above zero and the fragment is not in
                    // reply mode. A null replyCount counts as 0.
                    if ((message.replyCount ?: 0) > 0 && !messageFragment?.isReplyMode()!!) {
                        binding.txtReplyCount.visibility = View.VISIBLE
                        binding.txtReplyCount.setText(message.replyCount?.let { ChannelUtils.formatCount(it) })
                    } else {
                        binding.txtReplyCount.visibility = View.GONE
                    }

                    if (!message.participants.isNullOrEmpty()) {
                        // THREAD HEADER - IF EMPTY PARTICIPANTS NO NEED TO SEE LIST
                        if (message.replyCount != 0) {
                            binding.rvParticipants.visibility = View.VISIBLE
                            binding.rvParticipants.adapter = MemberAdapter(activity, message.participants!!, messageFragment)
                        } else {
                            binding.rvParticipants.visibility = View.GONE
                        }

                    } else {
                        binding.rvParticipants.visibility = View.GONE
                    }

                    // The listener is reattached on every bind so that it reports the position
                    // passed to this bind.
                    binding.txtReplyCount.setOnClickListener {
                        adapter.onReplyClicked(position)
                    }

                    if (!message.metadata?.assets.isNullOrEmpty()) {
                        binding.rvAttachments.visibility = View.VISIBLE
                        val imageAssets = message.metadata?.assets?.filter { asset -> AttachmentOpener.isImage(asset.type) }
                        // With four or more images, the images go to the grid and only the
                        // non-image assets go to the file list. Example: 4 images and 1 PDF give a
                        // grid of 4 and a list of 1. With 3 images and 1 PDF, the grid is hidden
                        // and all 4 assets go to the file list.
                        if ((imageAssets?.size ?: 0) >= 4) {
                            binding.layoutImageGrid.visibility = View.VISIBLE
                            binding.rvImages.adapter = FileThumbnailAdapter(activity, messageFragment, message, imageAssets as ArrayList<Assets>)
                            val assets = message.metadata?.assets?.filter { !AttachmentOpener.isImage(it.type) }
                            binding.rvAttachments.adapter = MessageFileAdapter(activity, messageFragment, message, assets as ArrayList<Assets>)
                        } else {
                            binding.layoutImageGrid.visibility = View.GONE
                            binding.rvAttachments.adapter = MessageFileAdapter(activity, messageFragment, message, message.metadata?.assets as ArrayList<Assets>)
                        }
                    } else {
                        binding.rvAttachments.visibility = View.GONE
                    }


                    if (!message.reactions.isNullOrEmpty()) {
                        binding.flowReactions.visibility = View.VISIBLE
                        // The fragment fills the reactions flow itself. Only its visibility is
                        // decided here.
                        messageFragment?.renderReactions(message, binding.flowReactions)
                    } else {
                        binding.flowReactions.visibility = View.GONE
                    }
                    // A preview is shown only for the first link, and only when isSuccess is not
                    // false (null passes), its title is non-empty and it has at least one image.
                    if (!message.metadata?.links.isNullOrEmpty() && message.metadata?.links?.get(0)?.isSuccess != false && !message.metadata?.links?.get(0)?.title.isNullOrEmpty()
                        && !message.metadata?.links?.get(0)?.images.isNullOrEmpty()) {
                        val link = message.metadata?.links!![0]
                        binding.layoutLinkPreview.visibility = View.VISIBLE
                        if (link.images.isNullOrEmpty().not()) {
                            MediaPicker.loadImage(binding.imgLinkPreview, link.images?.get(0))
                        } else {
                            binding.imgLinkPreview.setImageResource(DrawableRes.default_avatar)
                        }
                        // A missing favicon falls back to the default avatar drawable.
                        if (link.favicons.isNullOrEmpty().not()) {
                            MediaPicker.loadImage(binding.imgLinkFavicon, link.favicons?.get(0))
                        } else {
                            binding.imgLinkFavicon.setImageResource(DrawableRes.default_avatar)
                        }
                        binding.txtLinkSiteName.setText(link.siteName)
                        binding.txtLinkTitle.setText(link.title)
                        binding.txtLinkDescription.setText(link.description)
                        // Tapping the preview opens the link's url. A null url does nothing.
                        binding.layoutLinkPreview.setOnClickListener {
                            link.url?.let {
                                ChannelUtils.openUrl(activity, it)
                            }
                        }
                    } else {
                        binding.layoutLinkPreview.visibility = View.GONE
                        // The empty listener replaces one left by a recycled row, so a hidden
                        // preview no longer opens an earlier message's link.
                        binding.layoutLinkPreview.setOnClickListener { }
                    }
                    if (message.metadata?.details != null) {
                        // The live audio room banner shows only when details exist and
                        // isAudioRoomLive is exactly true. Tapping it asks the fragment for record
                        // permission.
                        if (message.metadata?.details?.isAudioRoomLive == true) {
                            binding.layoutAudioRoomLive.visibility = View.VISIBLE
                            binding.layoutAudioRoomLive.setOnClickListener {
                                if (messageFragment != null) {
                                    messageFragment.requestRecordPermission()
                                }
                            }
                        } else {
                            binding.layoutAudioRoomLive.visibility = View.GONE
                        }
                    } else {
                        binding.layoutAudioRoomLive.visibility = View.GONE
                    }
                    // Replies and messages from memberType 1 senders hide every thread control.
                    // Otherwise, a message with no participants offers "start thread", and one
                    // with participants offers "reply to thread" with its divider.
                    if (message.isReply) {
                        binding.layoutStartThread.visibility = View.GONE
                        binding.layoutReplyToThread.visibility = View.GONE
                        binding.viewReplyDivider.visibility = View.GONE
                    } else {
                       if(message.sender?.memberType == 1){
                           binding.layoutStartThread.visibility = View.GONE
                           binding.layoutReplyToThread.visibility = View.GONE
                           binding.viewReplyDivider.visibility = View.GONE
                       }else {
                           if (message.participants.isNullOrEmpty()) {
                               binding.layoutReplyToThread.visibility = View.GONE
                               binding.viewReplyDivider.visibility = View.GONE
                               binding.layoutStartThread.visibility = View.VISIBLE
                           } else {
                               binding.layoutReplyToThread.visibility = View.VISIBLE
                               binding.viewReplyDivider.visibility = View.VISIBLE
                               binding.layoutStartThread.visibility = View.GONE
                           }
                       }
                    }

                    // The channel strip shows only in the mentions and bookmarks lists. Mentions
                    // show "<name> mentioned you in" and an unread dot. Bookmarks hide both. Other
                    // list types do not change the strip's visibility here.
                    if (listType == MessageFilter.MENTIONS || listType == MessageFilter.BOOKMARKS) {
                        binding.layoutChannelInfo.visibility = View.VISIBLE
                        if (listType == MessageFilter.MENTIONS) {
                            binding.txtMentionedBy.text = "${message.sender?.let { ChannelUtils.getDisplayName(it) }} mentioned you in"
                            // INVISIBLE rather than GONE keeps the dot's space, so read and unread
                            // mention rows stay aligned.
                            binding.viewUnreadDot.visibility = if (message.isUnread == true) View.VISIBLE else View.INVISIBLE
                        } else {
                            binding.txtMentionedBy.visibility = View.GONE
                            binding.viewUnreadDot.visibility = View.GONE
                        }
                        binding.txtChannelName.text = message.channel?.name
                        binding.txtEntityTitle.text = message.entity?.title
                    }
                }
            }
        }
        // The selection marker is shown when message.id equals currentUserId. Kotlin's nullable
        // equals also counts two nulls as equal, and this runs for welcome and date rows too.
        if(currentUserId.equals(message.id)){
            binding.viewSelected.visibility = View.VISIBLE
        }else{
           binding.viewSelected.visibility = View.GONE
        }
        // Applied after every branch above, so a prompt row always ends up as this card. It is the
        // welcome layout with its three sections hidden, an "Only visible to you" notice with an
        // eye icon and slate tint, and the enable button.
        if(message.isNotificationPrompt){
            binding.layoutMessage.visibility = View.VISIBLE
            binding.layoutDateHeader.visibility = View.GONE
            binding.viewSelected.visibility = View.GONE
            //hide thread rendering views
            binding.layoutMessageBody.setBackgroundResource(0)
            binding.imgAvatar.setImageResource(DrawableRes.howler_og)
            binding.layoutMessageContent.visibility = View.GONE
            binding.txtUnblock.visibility = View.VISIBLE
            binding.layoutWelcome.visibility = View.VISIBLE
            binding.btnEnableNotifications.visibility = View.VISIBLE
            // The initial title and button state come from isNotificationEnabled.
            // requestNotificationPermission later updates the same views after the permission
            // dialog.
            if(message.isNotificationEnabled){
                binding.txtWelcomeTitle.setText("You’ve enabled notifications ✅")
                binding.btnEnableNotifications.visibility = View.GONE
            }else{
                binding.txtWelcomeTitle.setText("Enable notifications to never miss a reply\n on your message")
                binding.btnEnableNotifications.visibility = View.VISIBLE
            }
            binding.layoutWelcomeCreator.visibility = View.GONE
            binding.layoutWelcomeThreads.visibility = View.GONE
            binding.layoutWelcomeConnect.visibility = View.GONE
            binding.txtUnblock.text = "Only visible to you"
            binding.txtUnblock.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_block_eye,0,0,0)
            binding.txtUnblock.setTextColor(ContextCompat.getColor(activity, AttrRes.slate_02))
            ChannelUtils.setDrawableTint(binding.txtUnblock, AttrRes.slate_02)
            binding.btnEnableNotifications.setOnClickListener {
              requestNotificationPermission()
            }

        }
        // The admin badge shows only when the sender's role is exactly "admin". A null sender or
        // role gives false, so the badge is hidden.
        if(message.sender?.role.equals("admin")){
            binding.imgAdminBadge.visibility = View.VISIBLE
        }else{
            binding.imgAdminBadge.visibility = View.GONE
        }



    }



}
