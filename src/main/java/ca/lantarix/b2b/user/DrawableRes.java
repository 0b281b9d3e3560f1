/*
 * Holds a flat table of named int identifiers for drawables, one public static final field per
 * name, with no methods and no instance state. Most fields take their value from a literal in the
 * declaration. That makes them compile-time constants, which javac copies into every class that
 * reads them. The rest are blank finals that the static initializer at the end fills in, so their
 * values are read from this class at run time. Values rise by one with the alphabetical order of
 * the names, and the initializer's values fit into the spaces between their literal neighbours.
 */
package ca.lantarix.b2b.user;

/**
 * Declared final so it cannot be subclassed. Because it declares no constructor, Java gives it a
 * public no-argument one, but instances carry no state, so callers only read the static fields.
 * Nothing here changes after class initialization, so sharing the values across threads needs no
 * locking.
 */
public final class DrawableRes {
    /**
     * Each literal field is a compile-time constant, so a class that reads it has the number
     * copied in when compiled. Changing a value here does not reach such a class until that class
     * is recompiled too. This first value, 2131165190, sets the start of the run: the next field
     * is 2131165191, and so on, one per name in sorted order.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    /**
     * The numeric suffixes in names like these are part of the names as they stand. They have no
     * relation to the identifier values, which keep rising by one from 2131165195 to 2131165196
     * here.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    /**
     * The abc_ run ends here at 2131165275. The adt_ names continue straight on at 2131165276, so
     * the alphabetical order and the numeric order stay in step across prefix changes.
     */
    public static final int abc_vector_test = 2131165275;
    public static final int adt_hint_frame = 2131165276;
    public static final int adt_ic_error = 2131165277;
    public static final int adt_ic_success = 2131165278;
    public static final int adt_ic_warning = 2131165279;
    public static final int adt_toast_frame = 2131165280;
    public static final int alipay = 2131165281;
    public static final int amex = 2131165282;
    public static final int amu_bubble_mask = 2131165283;
    public static final int amu_bubble_shadow = 2131165284;
    public static final int arrow_back = 2131165285;
    public static final int avd_hide_password = 2131165286;
    public static final int avd_show_password = 2131165287;
    /**
     * A blank final with no initializer. Java requires the static block below to assign it exactly
     * once, or compilation fails. Its value there, 2131165288, falls between avd_show_password at
     * 2131165287 and baseline_get_app_white_24 at 2131165290, with baseline_edit_white_24 taking
     * 2131165289. Because it is not a constant expression, it cannot be used as a switch case
     * label. Every read also goes through this class at run time instead of being inlined.
     */
    public static final int baseline_done_white_24;
    public static final int baseline_edit_white_24;
    public static final int baseline_get_app_white_24 = 2131165290;
    public static final int baseline_notifications_none_white_24 = 2131165291;
    public static final int baseline_notifications_white_24 = 2131165292;
    public static final int baseline_photo_camera_white_24 = 2131165293;
    public static final int baseline_warning_cyan_24 = 2131165294;
    /**
     * Also assigned in the static block, to 2131165295. That sits between baseline_warning_cyan_24
     * at 2131165294 and bg_home_guard_layout at 2131165296, so the numbering stays unbroken
     * through this field.
     */
    public static final int baseline_warning_white_24;
    public static final int bg_home_guard_layout = 2131165296;
    public static final int bnv_hailo = 2131165297;
    public static final int boleto = 2131165298;
    public static final int bt_accent_panic = 2131165299;
    public static final int bt_accent_submit = 2131165300;
    public static final int bt_submit = 2131165301;
    public static final int btn_checkbox_checked_mtrl = 2131165302;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165303;
    public static final int btn_checkbox_unchecked_mtrl = 2131165304;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165305;
    public static final int btn_radio_off_mtrl = 2131165306;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165307;
    public static final int btn_radio_on_mtrl = 2131165308;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165309;
    /**
     * Single-word names in this stretch sit in alphabetical position like any other, so card at
     * 2131165310 falls between bt and btn entries and the c entries that follow.
     */
    public static final int card = 2131165310;
    public static final int cartebleue = 2131165311;
    public static final int checkout_card_type_selection_bg = 2131165312;
    public static final int checkout_close = 2131165313;
    public static final int checkout_list_disclosure = 2131165314;
    public static final int checkout_list_mark = 2131165315;
    public static final int chinaunionpay = 2131165316;
    public static final int cio_card_io_logo = 2131165317;
    public static final int cio_ic_amex = 2131165318;
    public static final int cio_ic_discover = 2131165319;
    public static final int cio_ic_jcb = 2131165320;
    public static final int cio_ic_mastercard = 2131165321;
    public static final int cio_ic_paypal_monogram = 2131165322;
    public static final int cio_ic_visa = 2131165323;
    public static final int cio_paypal_logo = 2131165324;
    public static final int circle_bg = 2131165325;
    public static final int collapse = 2131165326;
    public static final int color_primary_capsule_btn = 2131165327;
    public static final int common_full_open_on_phone = 2131165328;
    public static final int common_google_signin_btn_icon_dark = 2131165329;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165330;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165331;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165332;
    public static final int common_google_signin_btn_icon_disabled = 2131165333;
    public static final int common_google_signin_btn_icon_light = 2131165334;
    public static final int common_google_signin_btn_icon_light_focused = 2131165335;
    public static final int common_google_signin_btn_icon_light_normal = 2131165336;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165337;
    public static final int common_google_signin_btn_text_dark = 2131165338;
    public static final int common_google_signin_btn_text_dark_focused = 2131165339;
    public static final int common_google_signin_btn_text_dark_normal = 2131165340;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165341;
    public static final int common_google_signin_btn_text_disabled = 2131165342;
    public static final int common_google_signin_btn_text_light = 2131165343;
    public static final int common_google_signin_btn_text_light_focused = 2131165344;
    public static final int common_google_signin_btn_text_light_normal = 2131165345;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165346;
    public static final int community_admin_bg = 2131165347;
    public static final int community_header_bg = 2131165348;
    /**
     * Blank final set to 2131165349 in the static block. That fills the space between
     * community_header_bg at 2131165348 and crop_image_menu_flip at 2131165350.
     */
    public static final int community_placeholder;
    public static final int crop_image_menu_flip = 2131165350;
    public static final int crop_image_menu_rotate_left = 2131165351;
    public static final int crop_image_menu_rotate_right = 2131165352;
    public static final int custom_profile_input = 2131165353;
    public static final int custom_toolbar_action_button = 2131165354;
    public static final int cyan_300_frame = 2131165355;
    public static final int cyan_700_frame = 2131165356;
    public static final int cyan_circle = 2131165357;
    public static final int dankort = 2131165358;
    /**
     * Blank final set to 2131165359 in the static block, between dankort at 2131165358 and
     * design_bottom_navigation_item_background at 2131165360.
     */
    public static final int dark_gradient_bg;
    public static final int design_bottom_navigation_item_background = 2131165360;
    public static final int design_fab_background = 2131165361;
    public static final int design_ic_visibility = 2131165362;
    public static final int design_ic_visibility_off = 2131165363;
    public static final int design_password_eye = 2131165364;
    public static final int design_snackbar_background = 2131165365;
    public static final int dim_circle = 2131165366;
    public static final int dim_circle_for_marker = 2131165367;
    public static final int diners = 2131165368;
    public static final int directdebit_sepa = 2131165369;
    public static final int discover = 2131165370;
    public static final int et_edit_profile_frame = 2131165371;
    public static final int expand = 2131165372;
    public static final int fake_card_view_corner_4dp = 2131165373;
    public static final int giropay = 2131165374;
    public static final int googleg_disabled_color_18 = 2131165375;
    public static final int googleg_standard_color_18 = 2131165376;
    public static final int googlepay = 2131165377;
    public static final int gpay_button_background_image = 2131165378;
    public static final int gpay_button_background_image_focused = 2131165379;
    public static final int gpay_button_background_image_pressed = 2131165380;
    public static final int gpay_button_no_shadow_background_image = 2131165381;
    public static final int gpay_button_no_shadow_background_image_focused = 2131165382;
    public static final int gpay_button_no_shadow_background_image_pressed = 2131165383;
    /**
     * Blank final set to 2131165384 in the static block, between the last gpay_ entry at
     * 2131165383 and hailo_logo_horizontal at 2131165385.
     */
    public static final int gps_device_placeholder;
    public static final int hailo_logo_horizontal = 2131165385;
    /**
     * Here the sequence skips a number. hailo_logo_horizontal is 2131165385 and this field is
     * 2131165387, and no field in this class holds 2131165386. So an identifier cannot be worked
     * out by adding one to its neighbour; read the named field instead.
     */
    public static final int home_tv_address_bg = 2131165387;
    public static final int ic_account_person_white = 2131165388;
    public static final int ic_add_black = 2131165389;
    public static final int ic_add_white = 2131165390;
    public static final int ic_add_white_24dp = 2131165391;
    /**
     * Another skipped number. ic_add_white_24dp is 2131165391 and this field is 2131165393, and no
     * field in this class holds 2131165392.
     */
    public static final int ic_armed_response_black = 2131165393;
    public static final int ic_armed_response_white = 2131165394;
    public static final int ic_back_black = 2131165395;
    public static final int ic_back_white = 2131165396;
    public static final int ic_baseline_device_hub_24 = 2131165397;
    /**
     * Skips from 2131165397 on ic_baseline_device_hub_24 to 2131165399 here. No field in this
     * class holds 2131165398.
     */
    public static final int ic_baseline_error_outline_white_24 = 2131165399;
    public static final int ic_call_black = 2131165400;
    public static final int ic_call_gps_device = 2131165401;
    public static final int ic_call_white = 2131165402;
    public static final int ic_camera = 2131165403;
    public static final int ic_chevron_right_white_24dp = 2131165404;
    public static final int ic_close = 2131165405;
    public static final int ic_close_black_24dp = 2131165406;
    public static final int ic_community_member_marker = 2131165407;
    public static final int ic_control_room_chat_active = 2131165408;
    public static final int ic_control_room_chat_inactive = 2131165409;
    /**
     * Blank final set to 2131165410 in the static block, just after ic_control_room_chat_inactive
     * at 2131165409.
     */
    public static final int ic_control_room_round;
    /**
     * Blank final set to 2131165411, so the two blank finals together fill 2131165410 and
     * 2131165411 before ic_delete_white_24dp at 2131165412.
     */
    public static final int ic_current_location_marker;
    public static final int ic_delete_white_24dp = 2131165412;
    /**
     * Blank final set to 2131165413, between ic_delete_white_24dp at 2131165412 and
     * ic_edit_white_18dp at 2131165414.
     */
    public static final int ic_device_panic_active_indicator_24dp;
    public static final int ic_edit_white_18dp = 2131165414;
    /**
     * Skips 2131165415. ic_edit_white_18dp is 2131165414 and this field is 2131165416, and no
     * field in this class holds 2131165415.
     */
    public static final int ic_email_white_new = 2131165416;
    /**
     * Blank final set to 2131165417. Together with the next field at 2131165418, it bridges
     * ic_email_white_new at 2131165416 and ic_fingerprint at 2131165419.
     */
    public static final int ic_expand_less_24dp;
    public static final int ic_expand_more_24dp;
    public static final int ic_fingerprint = 2131165419;
    public static final int ic_focus_to_device_and_guard = 2131165420;
    /**
     * Blank final set to 2131165421, between ic_focus_to_device_and_guard at 2131165420 and
     * ic_gps_device_history_white at 2131165422.
     */
    public static final int ic_gps_device_guard_marker;
    public static final int ic_gps_device_history_white = 2131165422;
    public static final int ic_gps_devices_red = 2131165423;
    /**
     * Blank final set to 2131165424, between ic_gps_devices_red at 2131165423 and
     * ic_gps_live_device_tracking at 2131165425.
     */
    public static final int ic_gps_fixed_24dp;
    public static final int ic_gps_live_device_tracking = 2131165425;
    public static final int ic_gps_marker_bg_bottom = 2131165426;
    public static final int ic_gps_marker_bg_top = 2131165427;
    /**
     * Blank final set to 2131165428, between ic_gps_marker_bg_top at 2131165427 and
     * ic_hide_password at 2131165429.
     */
    public static final int ic_guard_marker;
    public static final int ic_hide_password = 2131165429;
    public static final int ic_home_active = 2131165430;
    public static final int ic_home_inactive = 2131165431;
    public static final int ic_home_protect_black = 2131165432;
    public static final int ic_home_protect_white = 2131165433;
    public static final int ic_image_black = 2131165434;
    public static final int ic_image_white = 2131165435;
    public static final int ic_incident_report_nav_icon = 2131165436;
    public static final int ic_launcher_background = 2131165437;
    public static final int ic_location_black = 2131165438;
    public static final int ic_location_white = 2131165439;
    public static final int ic_menu_white_24dp = 2131165440;
    public static final int ic_message_white_24dp = 2131165441;
    public static final int ic_mobile_red = 2131165442;
    public static final int ic_more_vert_white_24dp = 2131165443;
    public static final int ic_mtrl_chip_checked_black = 2131165444;
    public static final int ic_mtrl_chip_checked_circle = 2131165445;
    public static final int ic_mtrl_chip_close_circle = 2131165446;
    public static final int ic_navigation_red = 2131165447;
    public static final int ic_notifications_active_white_24dp = 2131165448;
    public static final int ic_overwatch_active = 2131165449;
    public static final int ic_overwatch_inactive = 2131165450;
    /**
     * Blank final set to 2131165451, and the next field gets 2131165452. The literal that follows
     * them, on ic_password_white_new, is 2131165454, so 2131165453 is held by no field in this
     * class.
     */
    public static final int ic_panic_active;
    public static final int ic_panic_inactive;
    public static final int ic_password_white_new = 2131165454;
    public static final int ic_photo_camera_white_24dp = 2131165455;
    public static final int ic_profile_active = 2131165456;
    public static final int ic_profile_inactive = 2131165457;
    public static final int ic_refresh_white_24dp = 2131165458;
    /**
     * Skips from 2131165458 on ic_refresh_white_24dp to 2131165460 here. No field in this class
     * holds 2131165459.
     */
    public static final int ic_sale_code_24_white = 2131165460;
    public static final int ic_satellite_view_toggle = 2131165461;
    public static final int ic_search_color_primary_24dp = 2131165462;
    public static final int ic_search_white_24dp = 2131165463;
    public static final int ic_search_white_50_24dp = 2131165464;
    public static final int ic_show_password = 2131165465;
    public static final int ic_track_all_devices = 2131165466;
    /**
     * Blank final set to 2131165467, between ic_track_all_devices at 2131165466 and
     * ic_user_location at 2131165468.
     */
    public static final int ic_user_avatar_placeholder;
    public static final int ic_user_location = 2131165468;
    /**
     * Blank final set to 2131165469. The next literal is 2131165471, so 2131165470 is held by no
     * field in this class.
     */
    public static final int ic_user_marker;
    public static final int ic_user_profile_white_new = 2131165471;
    public static final int ideal = 2131165472;
    public static final int ikanooi_fi = 2131165473;
    public static final int ikanooi_no = 2131165474;
    public static final int ikanooi_se = 2131165475;
    /**
     * Blank final set to 2131165476, between ikanooi_se at 2131165475 and jcb at 2131165477.
     */
    public static final int image_placeholder;
    public static final int jcb = 2131165477;
    public static final int klarna_credit_warning = 2131165478;
    public static final int klarna_installments = 2131165479;
    public static final int klarna_invoice = 2131165480;
    public static final int klarna_payments_billpay = 2131165481;
    public static final int klarna_payments_paylater = 2131165482;
    public static final int klarna_payments_sliceit = 2131165483;
    public static final int light_capsule_btn = 2131165484;
    public static final int logo_horizontal = 2131165485;
    public static final int logo_v_inverted = 2131165486;
    public static final int mada = 2131165487;
    public static final int maestro = 2131165488;
    public static final int master = 2131165489;
    public static final int masterdebit = 2131165490;
    public static final int masterpass = 2131165491;
    public static final int mbway = 2131165492;
    public static final int menu_48dp = 2131165493;
    public static final int mtrl_snackbar_background = 2131165494;
    public static final int mtrl_tabs_default_indicator = 2131165495;
    public static final int navigation_empty_icon = 2131165496;
    public static final int notification_action_background = 2131165497;
    public static final int notification_bg = 2131165498;
    public static final int notification_bg_low = 2131165499;
    public static final int notification_bg_low_normal = 2131165500;
    public static final int notification_bg_low_pressed = 2131165501;
    public static final int notification_bg_normal = 2131165502;
    public static final int notification_bg_normal_pressed = 2131165503;
    public static final int notification_icon_background = 2131165504;
    public static final int notification_template_icon_bg = 2131165505;
    public static final int notification_template_icon_low_bg = 2131165506;
    public static final int notification_tile_bg = 2131165507;
    public static final int notify_panel_notification_icon_bg = 2131165508;
    public static final int opp_background_card_brand = 2131165509;
    public static final int opp_background_card_brand_selected = 2131165510;
    public static final int opp_btn_background_gpay = 2131165511;
    public static final int opp_btn_background_gpay_no_shadow = 2131165512;
    public static final int opp_btn_background_payment = 2131165513;
    public static final int opp_btn_content_gpay = 2131165514;
    public static final int opp_btn_content_gpay_short = 2131165515;
    public static final int opp_btn_gpay_overlay = 2131165516;
    public static final int opp_btn_selector_actionbar = 2131165517;
    public static final int opp_btn_selector_checkout = 2131165518;
    public static final int opp_btn_selector_checkout_small = 2131165519;
    public static final int opp_ic_fingerprint_error = 2131165520;
    public static final int opp_ic_fingerprint_success = 2131165521;
    public static final int opp_item_background_checkout = 2131165522;
    public static final int opp_item_background_checkout_payment_method = 2131165523;
    public static final int opp_item_selector = 2131165524;
    public static final int opp_selector_card_brand = 2131165525;
    public static final int opp_token_background_payment = 2131165526;
    public static final int panic_alert = 2131165527;
    public static final int panic_button = 2131165528;
    public static final int paydirekt = 2131165529;
    public static final int paypal = 2131165530;
    public static final int paysafecard = 2131165531;
    public static final int paytrail = 2131165532;
    public static final int pf_karte_direct = 2131165533;
    public static final int pink_badge = 2131165534;
    public static final int pink_circle = 2131165535;
    public static final int places_autocomplete_toolbar_shadow = 2131165536;
    public static final int places_powered_by_google_dark = 2131165537;
    public static final int places_powered_by_google_light = 2131165538;
    public static final int przelewy = 2131165539;
    public static final int quantum_ic_arrow_back_grey600_24 = 2131165540;
    public static final int quantum_ic_clear_grey600_24 = 2131165541;
    public static final int quantum_ic_cloud_off_vd_theme_24 = 2131165542;
    public static final int quantum_ic_search_grey600_24 = 2131165543;
    public static final int ratenkauf = 2131165544;
    /**
     * Skips from 2131165544 on ratenkauf to 2131165546 here. No field in this class holds
     * 2131165545.
     */
    public static final int selected_gps_device_status_bg = 2131165546;
    /**
     * Skips again, from 2131165546 to 2131165548. No field in this class holds 2131165547.
     */
    public static final int sibs_multibanco = 2131165548;
    public static final int sofortueberweisung = 2131165549;
    /**
     * Blank final set to 2131165550, and the next field gets 2131165551. Both fall between
     * sofortueberweisung at 2131165549 and tb_password at 2131165552.
     */
    public static final int tb_community_panic_normal;
    public static final int tb_community_panic_pressed;
    public static final int tb_password = 2131165552;
    /**
     * Skips from 2131165552 on tb_password to 2131165554 here. No field in this class holds
     * 2131165553.
     */
    public static final int tooltip_frame_dark = 2131165554;
    public static final int tooltip_frame_light = 2131165555;
    public static final int trustly = 2131165556;
    public static final int unionpay = 2131165557;
    public static final int unionpay_sms = 2131165558;
    public static final int visa = 2131165559;
    public static final int visadebit = 2131165560;
    public static final int visaelectron = 2131165561;
    public static final int web_view_error_page = 2131165562;
    public static final int white_circle = 2131165563;
    public static final int white_frame = 2131165564;
    public static final int white_progressbar = 2131165565;
    public static final int white_ring_1dp = 2131165566;
    /**
     * Last and highest value, 2131165567. A new name added later in sorted order would sit after
     * it, and every value from 2131165190 up to here is already taken or skipped as noted above.
     */
    public static final int yandex = 2131165567;

    static {
        // Runs once, when the class is initialized. That happens before any outside read of a
        // blank final can return a value, so callers never see the default 0 for these fields. No
        // assignment reads another field, so their order here does not change any result. Each
        // blank final must be assigned exactly once in this block. Missing one, or assigning one
        // twice, is a compile-time error.
        baseline_done_white_24 = 2131165288;
        baseline_edit_white_24 = 2131165289;
        baseline_warning_white_24 = 2131165295;
        community_placeholder = 2131165349;
        dark_gradient_bg = 2131165359;
        gps_device_placeholder = 2131165384;
        ic_control_room_round = 2131165410;
        ic_current_location_marker = 2131165411;
        ic_device_panic_active_indicator_24dp = 2131165413;
        ic_expand_less_24dp = 2131165417;
        ic_expand_more_24dp = 2131165418;
        // Every value assigned in this block is one no literal field uses. For example, 2131165421
        // here sits between 2131165420 on ic_focus_to_device_and_guard and 2131165422 on
        // ic_gps_device_history_white, so each name still maps to its own number.
        ic_gps_device_guard_marker = 2131165421;
        ic_gps_fixed_24dp = 2131165424;
        ic_guard_marker = 2131165428;
        ic_panic_active = 2131165451;
        ic_panic_inactive = 2131165452;
        ic_user_avatar_placeholder = 2131165467;
        ic_user_marker = 2131165469;
        image_placeholder = 2131165476;
        // Last two assignments, 2131165550 and 2131165551. After this block finishes, all the
        // blank finals are set and keep these values for as long as the class stays loaded.
        tb_community_panic_normal = 2131165550;
        tb_community_panic_pressed = 2131165551;
    }
}
