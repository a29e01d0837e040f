/*
 * Turns a layout resource id and an inflated root view into the ViewDataBinding class for that
 * layout. A static SparseIntArray maps each of 45 LayoutRes ids to a small index, 1 to 45.
 * getDataBinder switches on that index, checks that the view's tag equals "layout/<layout
 * name>_0", and builds the binding class. A layout id missing from the table gives null; a view
 * with no tag gives a RuntimeException; a tag that does not match the layout gives an
 * IllegalArgumentException. The array overload runs the same early checks but never builds a
 * binding. collectDependencies adds the androidx base adapters mapper as this mapper's one
 * dependency.
 */
package com.community;

import common.LayoutRes;
import com.galridex.reader.R;
import common.MessageFormatter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindings.ActivityAudioRoomsBinding;
import bindings.ActivityChannelDetailsBinding;
import bindings.ActivityImagesBinding;
import bindings.ActivityMentionSearchBinding;
import bindings.ActivityMessageBindingImpl;
import bindings.ActivityPinnedMessagesBinding;
import bindings.ActivityWebBinding;
import bindings.ActivityVideoBindingImpl;
import bindings.DialogAllReactionsBindingImpl;
import bindings.DialogChannelMemberBinding;
import bindings.DialogChooseAttachmentBinding;
import bindings.DialogMessageSuggestionsBinding;
import bindings.DialogPlayAudioBindingImpl;
import bindings.FragmentBlockUserBottomSheetBinding;
import bindings.FragmentChannelsListBinding;
import bindings.FragmentChannelsOnboardingBinding;
import bindings.FragmentCommunityDrawerBinding;
import bindings.FragmentMembersBindingImpl;
import bindings.FragmentMentionsBinding;
import bindings.FragmentMessageBinding;
import bindings.FragmentMessageActionsBinding;
import bindings.FragmentMessageDeleteBottomSheetBinding;
import bindings.FragmentRecentFilesBindingImpl;
import bindings.FragmentReportAndBlockBinding;
import bindings.ItemAudioRoomUserBinding;
import bindings.ItemChannelBinding;
import bindings.ItemChannelEntityBinding;
import bindings.ItemChannelMemberBinding;
import bindings.ItemChannelsOnboardingMainBinding;
import bindings.MessageItemBinding;
import bindings.ItemImageTextBinding;
import bindings.ItemZoomImageBinding;
import bindings.ItemLoaderRootBinding;
import bindings.ItemMentionsBindingImpl;
import bindings.ItemMessageBindingImpl;
import bindings.ItemMessageFileBinding;
import bindings.ItemMessageSuggestionsBinding;
import bindings.ItemMultiChannelBinding;
import bindings.ItemPinnedMessageBindingImpl;
import bindings.ItemReactionMemberBinding;
import bindings.ItemReactionsFlowBinding;
import bindings.ItemRecentFilesBinding;
import bindings.ItemRecentReactionsBinding;
import bindings.LayoutProgressLightBinding;
import bindings.LayoutToolbarBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every lookup goes through the static table, so any instance answers the
 * same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper
{
    /**
     * Keys are LayoutRes ids and values are the case labels used in getDataBinder;
     * SparseIntArray.get gives 0 for an absent key, so 0 means "not a layout of this mapper", and
     * no value here is 0.
     */
    private static final SparseIntArray layoutIds;
    
    static {
        (layoutIds = new SparseIntArray(45)).put(LayoutRes.activity_audio_rooms, 1);
        // Filled once when the class loads, before any lookup. Index numbers follow the layout
        // names alphabetically, from 1 for activity_audio_rooms to 45 for layout_toolbar. Each
        // must be unique and match a case below. Putting the same key twice keeps only the later
        // value.
        DataBinderMapperImpl.layoutIds.put(LayoutRes.activity_channel_details, 2);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.activity_images, 3);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.activity_mention_search, 4);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.activity_message, 5);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.activity_pinned_messages, 6);
        // Index 7 builds ActivityWebBinding, so the binding class name does not repeat this layout
        // name.
        DataBinderMapperImpl.layoutIds.put(LayoutRes.activity_resource_web_view, 7);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.activity_video, 8);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.dialog_all_reactions, 9);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.dialog_channel_member, 10);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.dialog_choose_attachment, 11);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.dialog_message_suggestions, 12);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.dialog_play_audio, 13);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_block_user_bottom_sheet, 14);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_channels_list, 15);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_channels_onboarding, 16);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_community_drawer, 17);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_members, 18);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_mentions, 19);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_message, 20);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_message_actions, 21);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_message_delete_bottom_sheet, 22);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_recent_files, 23);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.fragment_report_and_block, 24);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_audio_room_user, 25);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_channel, 26);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_channel_entity, 27);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_channel_member, 28);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_channels_onboarding_main, 29);
        // Index 30 builds MessageItemBinding, a class whose name shares nothing with the
        // onboarding layout name.
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_channels_onboarding_message, 30);
        // Indexes 31 and 32 build ItemImageTextBinding and ItemZoomImageBinding, so searching for
        // item_files or item_image by class name finds nothing.
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_files, 31);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_image, 32);
        // Index 33 builds ItemLoaderRootBinding.
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_loader, 33);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_mentions, 34);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_message, 35);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_message_file, 36);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_message_suggestions, 37);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_multi_channel, 38);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_pinned_message, 39);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_reaction_member, 40);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_reactions_flow, 41);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_recent_files, 42);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.item_recent_reactions, 43);
        DataBinderMapperImpl.layoutIds.put(LayoutRes.layout_progress_light, 44);
        // This is the 45th entry, which fills the initial capacity exactly; a further entry still
        // works because SparseIntArray grows as needed.
        DataBinderMapperImpl.layoutIds.put(LayoutRes.layout_toolbar, 45);
    }
    
    @Override
    public List collectDependencies() {
        final ArrayList list = new ArrayList(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }
    
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent component, final View view, final int layoutId) {
        // For example, LayoutRes.layout_toolbar gives 45, and any id not put in the static block
        // gives 0.
        final int layoutIndex = DataBinderMapperImpl.layoutIds.get(layoutId);
        // Unknown layouts return null before the tag is read, so an untagged view of such a layout
        // does not throw.
        if (layoutIndex <= 0) {
            return null;
        }
        // A tag is required for every known layout. Only null is rejected here; any other value
        // goes on to the string comparison.
        final Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Case order has no effect, since every case returns or throws. Each compares the tag with
        // a literal using String.equals, so a tag that is not a String never matches.
        switch (layoutIndex) {
            // Trace: layout_toolbar gives 45, the tag "layout/layout_toolbar_0" matches, and a
            // LayoutToolbarBinding over the component and view comes back.
            case 45: {
                if ("layout/layout_toolbar_0".equals(tag)) {
                    return new LayoutToolbarBinding(component, view);
                }
                // The received tag goes into the message, so a mismatch reports what the view
                // carried and which layout was expected.
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for layout_toolbar is invalid. Received: ", tag));
            }
            case 44: {
                if ("layout/layout_progress_light_0".equals(tag)) {
                    return new LayoutProgressLightBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for layout_progress_light is invalid. Received: ", tag));
            }
            case 43: {
                if ("layout/item_recent_reactions_0".equals(tag)) {
                    return new ItemRecentReactionsBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_recent_reactions is invalid. Received: ", tag));
            }
            case 42: {
                if ("layout/item_recent_files_0".equals(tag)) {
                    return new ItemRecentFilesBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_recent_files is invalid. Received: ", tag));
            }
            case 41: {
                if ("layout/item_reactions_flow_0".equals(tag)) {
                    return new ItemReactionsFlowBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_reactions_flow is invalid. Received: ", tag));
            }
            case 40: {
                if ("layout/item_reaction_member_0".equals(tag)) {
                    return new ItemReactionMemberBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_reaction_member is invalid. Received: ", tag));
            }
            case 39: {
                if ("layout/item_pinned_message_0".equals(tag)) {
                    // Index 39 builds ItemPinnedMessageBindingImpl, the Impl-suffixed class,
                    // rather than a class named only after the layout.
                    return new ItemPinnedMessageBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_pinned_message is invalid. Received: ", tag));
            }
            case 38: {
                if ("layout/item_multi_channel_0".equals(tag)) {
                    return new ItemMultiChannelBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_multi_channel is invalid. Received: ", tag));
            }
            case 37: {
                if ("layout/item_message_suggestions_0".equals(tag)) {
                    return new ItemMessageSuggestionsBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_message_suggestions is invalid. Received: ", tag));
            }
            case 36: {
                if ("layout/item_message_file_0".equals(tag)) {
                    return new ItemMessageFileBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_message_file is invalid. Received: ", tag));
            }
            case 35: {
                if ("layout/item_message_0".equals(tag)) {
                    // item_message builds ItemMessageBindingImpl, and the tag still ends in _0.
                    return new ItemMessageBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_message is invalid. Received: ", tag));
            }
            case 34: {
                if ("layout/item_mentions_0".equals(tag)) {
                    // Index 34 also builds an Impl-suffixed class, ItemMentionsBindingImpl.
                    return new ItemMentionsBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_mentions is invalid. Received: ", tag));
            }
            case 33: {
                if ("layout/item_loader_0".equals(tag)) {
                    // item_loader's tag is checked against its own layout name even though the
                    // class built is ItemLoaderRootBinding.
                    return new ItemLoaderRootBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_loader is invalid. Received: ", tag));
            }
            case 32: {
                if ("layout/item_image_0".equals(tag)) {
                    // The tag still says item_image, although the class built is
                    // ItemZoomImageBinding.
                    return new ItemZoomImageBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_image is invalid. Received: ", tag));
            }
            case 31: {
                if ("layout/item_files_0".equals(tag)) {
                    // The tag still says item_files, although the class built is
                    // ItemImageTextBinding.
                    return new ItemImageTextBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_files is invalid. Received: ", tag));
            }
            case 30: {
                if ("layout/item_channels_onboarding_message_0".equals(tag)) {
                    // The tag is checked against the onboarding message layout name, and the class
                    // built is MessageItemBinding.
                    return new MessageItemBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_channels_onboarding_message is invalid. Received: ", tag));
            }
            case 29: {
                if ("layout/item_channels_onboarding_main_0".equals(tag)) {
                    return new ItemChannelsOnboardingMainBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_channels_onboarding_main is invalid. Received: ", tag));
            }
            case 28: {
                if ("layout/item_channel_member_0".equals(tag)) {
                    return new ItemChannelMemberBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_channel_member is invalid. Received: ", tag));
            }
            case 27: {
                if ("layout/item_channel_entity_0".equals(tag)) {
                    return new ItemChannelEntityBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_channel_entity is invalid. Received: ", tag));
            }
            case 26: {
                if ("layout/item_channel_0".equals(tag)) {
                    return new ItemChannelBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_channel is invalid. Received: ", tag));
            }
            case 25: {
                if ("layout/item_audio_room_user_0".equals(tag)) {
                    return new ItemAudioRoomUserBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for item_audio_room_user is invalid. Received: ", tag));
            }
            case 24: {
                if ("layout/fragment_report_and_block_0".equals(tag)) {
                    return new FragmentReportAndBlockBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_report_and_block is invalid. Received: ", tag));
            }
            case 23: {
                if ("layout/fragment_recent_files_0".equals(tag)) {
                    // Index 23 builds FragmentRecentFilesBindingImpl.
                    return new FragmentRecentFilesBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_recent_files is invalid. Received: ", tag));
            }
            case 22: {
                if ("layout/fragment_message_delete_bottom_sheet_0".equals(tag)) {
                    return new FragmentMessageDeleteBottomSheetBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_message_delete_bottom_sheet is invalid. Received: ", tag));
            }
            case 21: {
                if ("layout/fragment_message_actions_0".equals(tag)) {
                    return new FragmentMessageActionsBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_message_actions is invalid. Received: ", tag));
            }
            case 20: {
                if ("layout/fragment_message_0".equals(tag)) {
                    return new FragmentMessageBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_message is invalid. Received: ", tag));
            }
            case 19: {
                if ("layout/fragment_mentions_0".equals(tag)) {
                    return new FragmentMentionsBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_mentions is invalid. Received: ", tag));
            }
            case 18: {
                if ("layout/fragment_members_0".equals(tag)) {
                    // Index 18 builds FragmentMembersBindingImpl.
                    return new FragmentMembersBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_members is invalid. Received: ", tag));
            }
            case 17: {
                if ("layout/fragment_community_drawer_0".equals(tag)) {
                    return new FragmentCommunityDrawerBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_community_drawer is invalid. Received: ", tag));
            }
            case 16: {
                if ("layout/fragment_channels_onboarding_0".equals(tag)) {
                    return new FragmentChannelsOnboardingBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_channels_onboarding is invalid. Received: ", tag));
            }
            case 15: {
                if ("layout/fragment_channels_list_0".equals(tag)) {
                    return new FragmentChannelsListBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_channels_list is invalid. Received: ", tag));
            }
            case 14: {
                if ("layout/fragment_block_user_bottom_sheet_0".equals(tag)) {
                    return new FragmentBlockUserBottomSheetBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for fragment_block_user_bottom_sheet is invalid. Received: ", tag));
            }
            case 13: {
                if ("layout/dialog_play_audio_0".equals(tag)) {
                    // Index 13 builds DialogPlayAudioBindingImpl.
                    return new DialogPlayAudioBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for dialog_play_audio is invalid. Received: ", tag));
            }
            case 12: {
                if ("layout/dialog_message_suggestions_0".equals(tag)) {
                    return new DialogMessageSuggestionsBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for dialog_message_suggestions is invalid. Received: ", tag));
            }
            case 11: {
                if ("layout/dialog_choose_attachment_0".equals(tag)) {
                    return new DialogChooseAttachmentBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for dialog_choose_attachment is invalid. Received: ", tag));
            }
            case 10: {
                if ("layout/dialog_channel_member_0".equals(tag)) {
                    return new DialogChannelMemberBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for dialog_channel_member is invalid. Received: ", tag));
            }
            // dialog_all_reactions builds DialogAllReactionsBindingImpl, but the tag still carries the
            // dialog layout name.
            case 9: {
                if ("layout/dialog_all_reactions_0".equals(tag)) {
                    return new DialogAllReactionsBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for dialog_all_reactions is invalid. Received: ", tag));
            }
            // activity_video builds ActivityVideoBindingImpl, so renaming either the layout or the class
            // means updating this pair.
            case 8: {
                if ("layout/activity_video_0".equals(tag)) {
                    return new ActivityVideoBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_video is invalid. Received: ", tag));
            }
            case 7: {
                if ("layout/activity_resource_web_view_0".equals(tag)) {
                    // The tag must name activity_resource_web_view, while the class built is
                    // ActivityWebBinding.
                    return new ActivityWebBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_resource_web_view is invalid. Received: ", tag));
            }
            case 6: {
                if ("layout/activity_pinned_messages_0".equals(tag)) {
                    return new ActivityPinnedMessagesBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_pinned_messages is invalid. Received: ", tag));
            }
            // activity_message builds ActivityMessageBindingImpl, so no class named after this layout
            // exists.
            case 5: {
                if ("layout/activity_message_0".equals(tag)) {
                    return new ActivityMessageBindingImpl(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_message is invalid. Received: ", tag));
            }
            case 4: {
                if ("layout/activity_mention_search_0".equals(tag)) {
                    return new ActivityMentionSearchBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_mention_search is invalid. Received: ", tag));
            }
            case 3: {
                if ("layout/activity_images_0".equals(tag)) {
                    return new ActivityImagesBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_images is invalid. Received: ", tag));
            }
            case 2: {
                if ("layout/activity_channel_details_0".equals(tag)) {
                    return new ActivityChannelDetailsBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_channel_details is invalid. Received: ", tag));
            }
            case 1: {
                if ("layout/activity_audio_rooms_0".equals(tag)) {
                    return new ActivityAudioRoomsBinding(component, view);
                }
                throw new IllegalArgumentException(MessageFormatter.concat("The tag for activity_audio_rooms is invalid. Received: ", tag));
            }
        }
        // Reached only for an index with no case. Every value in the table, 1 to 45, has a case,
        // so this returns null only if an entry is added to the static block without a matching
        // case.
        return null;
    }
    
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent component, final View[] views, final int layoutId) {
        // A null or empty array gives null before any table lookup.
        if (views == null) {
            return null;
        }
        if (views.length == 0) {
            return null;
        }
        // Same lookup as the single-view method: 0 means the layout is not in the table, so null
        // comes back.
        if (DataBinderMapperImpl.layoutIds.get(layoutId) <= 0) {
            return null;
        }
        // Only the first view's tag is checked; the other elements are never read.
        if (views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        // A known layout with a tagged first view still gets null, because this method has no
        // per-layout cases.
        return null;
    }
}
