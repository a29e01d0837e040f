/*
 * Holds the integer ids of drawable resources as public static fields that are read through the
 * class name; there are no methods. No two fields share a value, so mapping a value back to a name
 * yields at most one field. Every value lies between 2131230955 and 2131233121, entirely above the
 * largest animation id of 2130837537, so one int cannot be an id in both classes. The numbering
 * has jumps, and declaration order mostly follows numeric order, with one exception at the top.
 */
package app.resources;

/**
 * Resource ids of the drawable resources.
 */
public abstract class DrawableResources {
	/**
	 * test_level_drawable is declared first but carries 2131233113, which falls between
	 * notify_panel_notification_icon_bg at 2131232959 and tooltip_frame_dark at 2131233120. A scan
	 * of the fields in declaration order therefore does not produce ascending values.
	 */
	public static int test_level_drawable = 2131233113;
	/**
	 * From here through abc_vector_test the values are consecutive, one per line, from 2131230955
	 * up to 2131231033, which makes 79 ids. For example, abc_btn_check_material is 2131230958 and
	 * abc_btn_check_material_anim, on the next line, is 2131230959.
	 */
	public static int abc_ab_share_pack_mtrl_alpha = 2131230955;
	/**
	 * Like every field in this class, this one is static but not final. An assignment anywhere
	 * changes it for all later readers, while a copy of the value taken earlier and stored
	 * elsewhere keeps the old number.
	 */
	public static int abc_action_bar_item_background_material = 2131230956;
	public static int abc_btn_borderless_material = 2131230957;
	public static int abc_btn_check_material = 2131230958;
	public static int abc_btn_check_material_anim = 2131230959;
	public static int abc_btn_check_to_on_mtrl_000 = 2131230960;
	public static int abc_btn_check_to_on_mtrl_015 = 2131230961;
	public static int abc_btn_colored_material = 2131230962;
	public static int abc_btn_default_mtrl_shape = 2131230963;
	public static int abc_btn_radio_material = 2131230964;
	public static int abc_btn_radio_material_anim = 2131230965;
	public static int abc_btn_radio_to_on_mtrl_000 = 2131230966;
	public static int abc_btn_radio_to_on_mtrl_015 = 2131230967;
	/**
	 * The two switch entries sit at 2131230968 and 2131230969 and stay consecutive with their
	 * neighbours, whatever the numeric suffixes in their names.
	 */
	public static int abc_btn_switch_to_on_mtrl_00001 = 2131230968;
	public static int abc_btn_switch_to_on_mtrl_00012 = 2131230969;
	public static int abc_cab_background_internal_bg = 2131230970;
	public static int abc_cab_background_top_material = 2131230971;
	public static int abc_cab_background_top_mtrl_alpha = 2131230972;
	public static int abc_control_background_material = 2131230973;
	public static int abc_dialog_material_background = 2131230974;
	public static int abc_edit_text_material = 2131230975;
	public static int abc_ic_ab_back_material = 2131230976;
	public static int abc_ic_arrow_drop_right_black_24dp = 2131230977;
	public static int abc_ic_clear_material = 2131230978;
	public static int abc_ic_commit_search_api_mtrl_alpha = 2131230979;
	public static int abc_ic_go_search_api_material = 2131230980;
	public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230981;
	public static int abc_ic_menu_cut_mtrl_alpha = 2131230982;
	public static int abc_ic_menu_overflow_material = 2131230983;
	public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230984;
	public static int abc_ic_menu_selectall_mtrl_alpha = 2131230985;
	public static int abc_ic_menu_share_mtrl_alpha = 2131230986;
	public static int abc_ic_search_api_material = 2131230987;
	public static int abc_ic_voice_search_api_material = 2131230988;
	public static int abc_item_background_holo_dark = 2131230989;
	public static int abc_item_background_holo_light = 2131230990;
	public static int abc_list_divider_material = 2131230991;
	public static int abc_list_divider_mtrl_alpha = 2131230992;
	public static int abc_list_focused_holo = 2131230993;
	public static int abc_list_longpressed_holo = 2131230994;
	public static int abc_list_pressed_holo_dark = 2131230995;
	public static int abc_list_pressed_holo_light = 2131230996;
	public static int abc_list_selector_background_transition_holo_dark = 2131230997;
	public static int abc_list_selector_background_transition_holo_light = 2131230998;
	public static int abc_list_selector_disabled_holo_dark = 2131230999;
	public static int abc_list_selector_disabled_holo_light = 2131231000;
	public static int abc_list_selector_holo_dark = 2131231001;
	public static int abc_list_selector_holo_light = 2131231002;
	public static int abc_menu_hardkey_panel_mtrl_mult = 2131231003;
	public static int abc_popup_background_mtrl_mult = 2131231004;
	public static int abc_ratingbar_indicator_material = 2131231005;
	public static int abc_ratingbar_material = 2131231006;
	public static int abc_ratingbar_small_material = 2131231007;
	public static int abc_scrubber_control_off_mtrl_alpha = 2131231008;
	public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131231009;
	public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131231010;
	public static int abc_scrubber_primary_mtrl_alpha = 2131231011;
	public static int abc_scrubber_track_mtrl_alpha = 2131231012;
	public static int abc_seekbar_thumb_material = 2131231013;
	public static int abc_seekbar_tick_mark_material = 2131231014;
	public static int abc_seekbar_track_material = 2131231015;
	public static int abc_spinner_mtrl_am_alpha = 2131231016;
	public static int abc_spinner_textfield_background_material = 2131231017;
	public static int abc_star_black_48dp = 2131231018;
	public static int abc_star_half_black_48dp = 2131231019;
	public static int abc_switch_thumb_material = 2131231020;
	public static int abc_switch_track_mtrl_alpha = 2131231021;
	public static int abc_tab_indicator_material = 2131231022;
	public static int abc_tab_indicator_mtrl_alpha = 2131231023;
	public static int abc_text_cursor_material = 2131231024;
	public static int abc_text_select_handle_left_mtrl = 2131231025;
	public static int abc_text_select_handle_middle_mtrl = 2131231026;
	public static int abc_text_select_handle_right_mtrl = 2131231027;
	public static int abc_textfield_activated_mtrl_alpha = 2131231028;
	public static int abc_textfield_default_mtrl_alpha = 2131231029;
	public static int abc_textfield_search_activated_mtrl_alpha = 2131231030;
	public static int abc_textfield_search_default_mtrl_alpha = 2131231031;
	public static int abc_textfield_search_material = 2131231032;
	/**
	 * abc_vector_test closes the first consecutive run at 2131231033; the next field jumps by 13,
	 * to 2131231046.
	 */
	public static int abc_vector_test = 2131231033;
	/**
	 * The two password animation ids form an adjacent pair, 2131231046 and 2131231047.
	 */
	public static int avd_hide_password = 2131231046;
	public static int avd_show_password = 2131231047;
	/**
	 * Four checkbox ids run from 2131231192 through 2131231195. The radio group that follows
	 * restarts at 2131231201, which is 6 past the last checkbox value.
	 */
	public static int btn_checkbox_checked_mtrl = 2131231192;
	public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231193;
	public static int btn_checkbox_unchecked_mtrl = 2131231194;
	public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231195;
	public static int btn_radio_off_mtrl = 2131231201;
	public static int btn_radio_off_to_on_mtrl_animation = 2131231202;
	public static int btn_radio_on_mtrl = 2131231203;
	public static int btn_radio_on_to_off_mtrl_animation = 2131231204;
	/**
	 * Five design ids run consecutively from 2131231283 to 2131231287.
	 */
	public static int design_fab_background = 2131231283;
	public static int design_ic_visibility = 2131231284;
	public static int design_ic_visibility_off = 2131231285;
	public static int design_password_eye = 2131231286;
	public static int design_snackbar_background = 2131231287;
	/**
	 * The next four ids are isolated values with uneven steps between them: 2131231813,
	 * 2131232004, 2131232006 and 2131232260. ic_clear_black_24 and ic_clock_black_24dp sit on
	 * adjacent lines but differ by 2.
	 */
	public static int ic_arrow_back_black_24 = 2131231813;
	public static int ic_clear_black_24 = 2131232004;
	public static int ic_clock_black_24dp = 2131232006;
	public static int ic_keyboard_black_24dp = 2131232260;
	/**
	 * Three chip ids occupy 2131232317 through 2131232319. The four mtrl chip and circle ids that
	 * follow run from 2131232362 through 2131232365.
	 */
	public static int ic_m3_chip_check = 2131232317;
	public static int ic_m3_chip_checked_circle = 2131232318;
	public static int ic_m3_chip_close = 2131232319;
	public static int ic_mtrl_checked_circle = 2131232362;
	public static int ic_mtrl_chip_checked_black = 2131232363;
	public static int ic_mtrl_chip_checked_circle = 2131232364;
	public static int ic_mtrl_chip_close_circle = 2131232365;
	/**
	 * ic_search_black_24 stands alone at 2131232604. The m3 run that follows covers 2131232866
	 * through 2131232876, eleven consecutive values.
	 */
	public static int ic_search_black_24 = 2131232604;
	public static int m3_avd_hide_password = 2131232866;
	public static int m3_avd_show_password = 2131232867;
	public static int m3_bottom_sheet_drag_handle = 2131232868;
	public static int m3_password_eye = 2131232869;
	public static int m3_popupmenu_background_overlay = 2131232870;
	public static int m3_radiobutton_ripple = 2131232871;
	public static int m3_selection_control_ripple = 2131232872;
	public static int m3_tabs_background = 2131232873;
	public static int m3_tabs_line_indicator = 2131232874;
	public static int m3_tabs_rounded_line_indicator = 2131232875;
	public static int m3_tabs_transparent_background = 2131232876;
	/**
	 * material_cursor_drawable starts a new run at 2131232878, one past the end of the m3 run plus
	 * a skipped 2131232877. The run continues to 2131232887 over ten lines.
	 */
	public static int material_cursor_drawable = 2131232878;
	public static int material_ic_calendar_black_24dp = 2131232879;
	public static int material_ic_clear_black_24dp = 2131232880;
	public static int material_ic_edit_black_24dp = 2131232881;
	public static int material_ic_keyboard_arrow_left_black_24dp = 2131232882;
	public static int material_ic_keyboard_arrow_next_black_24dp = 2131232883;
	public static int material_ic_keyboard_arrow_previous_black_24dp = 2131232884;
	public static int material_ic_keyboard_arrow_right_black_24dp = 2131232885;
	public static int material_ic_menu_arrow_down_black_24dp = 2131232886;
	public static int material_ic_menu_arrow_up_black_24dp = 2131232887;
	/**
	 * This is the longest run after the first one: 37 consecutive ids from 2131232901 to
	 * 2131232937. For example, mtrl_switch_thumb is 2131232925 and mtrl_switch_track is
	 * 2131232935, ten apart, with the nine thumb variants in between.
	 */
	public static int mtrl_bottomsheet_drag_handle = 2131232901;
	public static int mtrl_checkbox_button = 2131232902;
	public static int mtrl_checkbox_button_checked_unchecked = 2131232903;
	public static int mtrl_checkbox_button_icon = 2131232904;
	public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131232905;
	public static int mtrl_checkbox_button_icon_checked_unchecked = 2131232906;
	public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131232907;
	public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131232908;
	public static int mtrl_checkbox_button_icon_unchecked_checked = 2131232909;
	public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131232910;
	public static int mtrl_checkbox_button_unchecked_checked = 2131232911;
	public static int mtrl_dialog_background = 2131232912;
	public static int mtrl_dropdown_arrow = 2131232913;
	public static int mtrl_ic_arrow_drop_down = 2131232914;
	public static int mtrl_ic_arrow_drop_up = 2131232915;
	public static int mtrl_ic_cancel = 2131232916;
	public static int mtrl_ic_check_mark = 2131232917;
	public static int mtrl_ic_checkbox_checked = 2131232918;
	public static int mtrl_ic_checkbox_unchecked = 2131232919;
	public static int mtrl_ic_error = 2131232920;
	public static int mtrl_ic_indeterminate = 2131232921;
	public static int mtrl_navigation_bar_item_background = 2131232922;
	public static int mtrl_popupmenu_background = 2131232923;
	public static int mtrl_popupmenu_background_overlay = 2131232924;
	public static int mtrl_switch_thumb = 2131232925;
	public static int mtrl_switch_thumb_checked = 2131232926;
	public static int mtrl_switch_thumb_checked_pressed = 2131232927;
	public static int mtrl_switch_thumb_checked_unchecked = 2131232928;
	public static int mtrl_switch_thumb_pressed = 2131232929;
	public static int mtrl_switch_thumb_pressed_checked = 2131232930;
	public static int mtrl_switch_thumb_pressed_unchecked = 2131232931;
	public static int mtrl_switch_thumb_unchecked = 2131232932;
	public static int mtrl_switch_thumb_unchecked_checked = 2131232933;
	public static int mtrl_switch_thumb_unchecked_pressed = 2131232934;
	public static int mtrl_switch_track = 2131232935;
	public static int mtrl_switch_track_decoration = 2131232936;
	public static int mtrl_tabs_default_indicator = 2131232937;
	/**
	 * navigation_empty_icon sits at 2131232940, three past the end of the previous run.
	 */
	public static int navigation_empty_icon = 2131232940;
	/**
	 * The notification ids run from 2131232947 to 2131232954, pass over 2131232955, and continue
	 * from notification_template_icon_bg at 2131232956 to 2131232959.
	 */
	public static int notification_action_background = 2131232947;
	public static int notification_bg = 2131232948;
	public static int notification_bg_low = 2131232949;
	public static int notification_bg_low_normal = 2131232950;
	public static int notification_bg_low_pressed = 2131232951;
	public static int notification_bg_normal = 2131232952;
	public static int notification_bg_normal_pressed = 2131232953;
	public static int notification_icon_background = 2131232954;
	public static int notification_template_icon_bg = 2131232956;
	public static int notification_template_icon_low_bg = 2131232957;
	public static int notification_tile_bg = 2131232958;
	public static int notify_panel_notification_icon_bg = 2131232959;
	/**
	 * The tooltip pair, 2131233120 and 2131233121, holds the highest values in this class, 7 and 8
	 * above test_level_drawable at the top of the list.
	 */
	public static int tooltip_frame_dark = 2131233120;
	public static int tooltip_frame_light = 2131233121;
}
