/*
 * Names fixed int constants in the same shape as the drawable holder, but with upper half 0x7f0b.
 * The lower indices rise strictly from 0x0000 in field order. As compile-time constants, the
 * values are inlined into the classes that read them, and those classes must be recompiled after a
 * change.
 */
package app.resources;

public final class LayoutRes
{
    /**
     * Index 0x0000 starts a run of 28 consecutive values that ends at 0x001b on abc_tooltip.
     */
    public final static int abc_action_bar_title_item = 0x7f0b0000;
    public final static int abc_action_bar_up_container = 0x7f0b0001;
    public final static int abc_action_menu_item_layout = 0x7f0b0002;
    public final static int abc_action_menu_layout = 0x7f0b0003;
    public final static int abc_action_mode_bar = 0x7f0b0004;
    public final static int abc_action_mode_close_item_material = 0x7f0b0005;
    public final static int abc_activity_chooser_view = 0x7f0b0006;
    public final static int abc_activity_chooser_view_list_item = 0x7f0b0007;
    public final static int abc_alert_dialog_button_bar_material = 0x7f0b0008;
    public final static int abc_alert_dialog_material = 0x7f0b0009;
    public final static int abc_alert_dialog_title_material = 0x7f0b000a;
    public final static int abc_cascading_menu_item_layout = 0x7f0b000b;
    public final static int abc_dialog_title_material = 0x7f0b000c;
    public final static int abc_expanded_menu_layout = 0x7f0b000d;
    public final static int abc_list_menu_item_checkbox = 0x7f0b000e;
    public final static int abc_list_menu_item_icon = 0x7f0b000f;
    public final static int abc_list_menu_item_layout = 0x7f0b0010;
    public final static int abc_list_menu_item_radio = 0x7f0b0011;
    public final static int abc_popup_menu_header_item_layout = 0x7f0b0012;
    public final static int abc_popup_menu_item_layout = 0x7f0b0013;
    public final static int abc_screen_content_include = 0x7f0b0014;
    public final static int abc_screen_simple = 0x7f0b0015;
    public final static int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
    public final static int abc_screen_toolbar = 0x7f0b0017;
    public final static int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
    public final static int abc_search_view = 0x7f0b0019;
    public final static int abc_select_dialog_material = 0x7f0b001a;
    public final static int abc_tooltip = 0x7f0b001b;
    /**
     * The index jumps from 0x001b to 0x002e, skipping the 18 values 0x001c through 0x002d.
     */
    public final static int custom_dialog = 0x7f0b002e;
    /**
     * The next gap skips the 72 values 0x002f through 0x0076. Six consecutive indices, 0x0077 to
     * 0x007c, follow from here.
     */
    public final static int notification_action = 0x7f0b0077;
    public final static int notification_action_tombstone = 0x7f0b0078;
    public final static int notification_template_custom_big = 0x7f0b0079;
    public final static int notification_template_icon_group = 0x7f0b007a;
    public final static int notification_template_part_chronometer = 0x7f0b007b;
    public final static int notification_template_part_time = 0x7f0b007c;
    /**
     * The last gap skips the 54 values 0x007d through 0x00b2. The four fields from here run 0x00b3
     * to 0x00b6.
     */
    public final static int select_dialog_item_material = 0x7f0b00b3;
    public final static int select_dialog_multichoice_material = 0x7f0b00b4;
    public final static int select_dialog_singlechoice_material = 0x7f0b00b5;
    /**
     * Highest value here is 0x7f0b00b6. The 39 fields span 0x7f0b0000 to this bound, with no value
     * repeated.
     */
    public final static int support_simple_spinner_dropdown_item = 0x7f0b00b6;
}
