/*
 * Maps names to fixed int constants, one per field, in a holder class with no methods and no
 * instance state. Each value packs a shared upper half, 0x7f07, with a lower 16-bit index. The
 * indices rise strictly from top to bottom, and the field names run in alphabetical order
 * alongside them. Every field is static, final and set from a literal, so each is a compile-time
 * constant that javac copies into any class reading it; a changed value here reaches those classes
 * only after they are recompiled.
 */
package app.resources;

/**
 * Declared final so no subclass can add or shadow constants. Every member is static, so callers
 * read the values through the class name and never need an instance.
 */
public final class DrawableRes
{
    /**
     * Lowest value in the class: 0x7f070006 splits into upper half 0x7f07 and index 0x0006, so
     * indices 0x0000 through 0x0005 are not assigned here.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public final static int abc_action_bar_item_background_material = 0x7f070007;
    public final static int abc_btn_borderless_material = 0x7f070008;
    public final static int abc_btn_check_material = 0x7f070009;
    public final static int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * A constant's value does not depend on digits in its name: abc_btn_check_to_on_mtrl_000 holds
     * 0x7f07000b, and nothing in the code reads the 000 as a number.
     */
    public final static int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public final static int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public final static int abc_btn_colored_material = 0x7f07000d;
    public final static int abc_btn_default_mtrl_shape = 0x7f07000e;
    public final static int abc_btn_radio_material = 0x7f07000f;
    public final static int abc_btn_radio_material_anim = 0x7f070010;
    public final static int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public final static int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public final static int abc_cab_background_internal_bg = 0x7f070015;
    public final static int abc_cab_background_top_material = 0x7f070016;
    public final static int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public final static int abc_control_background_material = 0x7f070018;
    public final static int abc_dialog_material_background = 0x7f070019;
    public final static int abc_edit_text_material = 0x7f07001a;
    public final static int abc_ic_ab_back_material = 0x7f07001b;
    public final static int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public final static int abc_ic_clear_material = 0x7f07001d;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public final static int abc_ic_go_search_api_material = 0x7f07001f;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public final static int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public final static int abc_ic_menu_overflow_material = 0x7f070022;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public final static int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public final static int abc_ic_search_api_material = 0x7f070026;
    public final static int abc_ic_star_black_16dp = 0x7f070027;
    public final static int abc_ic_star_black_36dp = 0x7f070028;
    public final static int abc_ic_star_black_48dp = 0x7f070029;
    public final static int abc_ic_star_half_black_16dp = 0x7f07002a;
    public final static int abc_ic_star_half_black_36dp = 0x7f07002b;
    public final static int abc_ic_star_half_black_48dp = 0x7f07002c;
    public final static int abc_ic_voice_search_api_material = 0x7f07002d;
    public final static int abc_item_background_holo_dark = 0x7f07002e;
    public final static int abc_item_background_holo_light = 0x7f07002f;
    public final static int abc_list_divider_material = 0x7f070030;
    public final static int abc_list_divider_mtrl_alpha = 0x7f070031;
    public final static int abc_list_focused_holo = 0x7f070032;
    public final static int abc_list_longpressed_holo = 0x7f070033;
    public final static int abc_list_pressed_holo_dark = 0x7f070034;
    public final static int abc_list_pressed_holo_light = 0x7f070035;
    /**
     * The values are distinct constants, so they may serve together as case labels in one switch.
     * javac rejects a switch whose labels repeat a value, so a new field that reused, say,
     * 0x7f070036 would break any switch listing both.
     */
    public final static int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public final static int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public final static int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public final static int abc_list_selector_disabled_holo_light = 0x7f070039;
    public final static int abc_list_selector_holo_dark = 0x7f07003a;
    public final static int abc_list_selector_holo_light = 0x7f07003b;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public final static int abc_popup_background_mtrl_mult = 0x7f07003d;
    public final static int abc_ratingbar_indicator_material = 0x7f07003e;
    public final static int abc_ratingbar_material = 0x7f07003f;
    public final static int abc_ratingbar_small_material = 0x7f070040;
    public final static int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public final static int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public final static int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public final static int abc_seekbar_thumb_material = 0x7f070046;
    public final static int abc_seekbar_tick_mark_material = 0x7f070047;
    public final static int abc_seekbar_track_material = 0x7f070048;
    public final static int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public final static int abc_spinner_textfield_background_material = 0x7f07004a;
    public final static int abc_switch_thumb_material = 0x7f07004b;
    public final static int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public final static int abc_tab_indicator_material = 0x7f07004d;
    public final static int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public final static int abc_text_cursor_material = 0x7f07004f;
    public final static int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public final static int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public final static int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public final static int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public final static int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public final static int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public final static int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public final static int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public final static int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public final static int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public final static int abc_textfield_search_material = 0x7f07005a;
    /**
     * Closes an unbroken run from index 0x0006 to 0x005b, 86 constants in which each field is
     * exactly one above the one before.
     */
    public final static int abc_vector_test = 0x7f07005b;
    /**
     * The index jumps from 0x005b to 0x0076 here, skipping the 26 values 0x005c through 0x0075,
     * none of which any field in this class holds.
     */
    public final static int btn_checkbox_checked_mtrl = 0x7f070076;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070077;
    public final static int btn_checkbox_unchecked_mtrl = 0x7f070078;
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070079;
    public final static int btn_radio_off_mtrl = 0x7f07007a;
    public final static int btn_radio_off_to_on_mtrl_animation = 0x7f07007b;
    public final static int btn_radio_on_mtrl = 0x7f07007c;
    public final static int btn_radio_on_to_off_mtrl_animation = 0x7f07007d;
    /**
     * Second gap: the index goes from 0x007d to 0x0139, leaving the 187 values 0x007e through
     * 0x0138 unused here. The fields starting here form a run of 12 consecutive indices up to
     * 0x0144.
     */
    public final static int notification_action_background = 0x7f070139;
    public final static int notification_bg = 0x7f07013a;
    public final static int notification_bg_low = 0x7f07013b;
    public final static int notification_bg_low_normal = 0x7f07013c;
    public final static int notification_bg_low_pressed = 0x7f07013d;
    public final static int notification_bg_normal = 0x7f07013e;
    public final static int notification_bg_normal_pressed = 0x7f07013f;
    public final static int notification_icon_background = 0x7f070140;
    public final static int notification_template_icon_bg = 0x7f070141;
    public final static int notification_template_icon_low_bg = 0x7f070142;
    public final static int notification_tile_bg = 0x7f070143;
    public final static int notify_panel_notification_icon_bg = 0x7f070144;
    /**
     * Third gap: from 0x0144 to 0x0172, skipping the 45 values 0x0145 through 0x0171.
     */
    public final static int tooltip_frame_dark = 0x7f070172;
    /**
     * Highest value in the class is 0x7f070173. All 108 fields fall between 0x7f070006 and this
     * bound, so any value outside that range is not one of these constants.
     */
    public final static int tooltip_frame_light = 0x7f070173;
}
