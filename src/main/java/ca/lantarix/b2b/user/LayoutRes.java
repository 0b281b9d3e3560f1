/*
 * Exposes the app's layout resource ids as int constants copied from R. Callers pass these ids to
 * setContentView, layout inflaters or dialog builders and refer to them by these names.
 */
package ca.lantarix.b2b.user;

/**
 * Layout resource ids. Each field takes its value from the generated R.
 */
public final class LayoutRes {
    /**
     * Each constant is read from the matching R.layout field, so removing or renaming the layout
     * file makes this line fail to compile; the two must change together.
     */
    public static final int activity_hailo = R.layout.activity_hailo;
    public static final int activity_home = R.layout.activity_home;
    public static final int activity_splash = R.layout.activity_splash;
    public static final int activity_track_user = R.layout.activity_track_user;
    /**
     * The fields are in alphabetical order of name. The order has no effect on their values, so a
     * new layout can go wherever its name sorts.
     */
    public static final int community_member_marker_layout = R.layout.community_member_marker_layout;
    /**
     * Inflating one of these gives views whose ids must exist in that layout file, because
     * findViewById returns null for an id the layout lacks.
     */
    public static final int dialog_community_member_with_active_panic = R.layout.dialog_community_member_with_active_panic;
    public static final int dialog_country_code_picker = R.layout.dialog_country_code_picker;
    public static final int dialog_paid_service = R.layout.dialog_paid_service;
    public static final int dialog_panic_chat_options = R.layout.dialog_panic_chat_options;
    public static final int edit_profile_spinner_item = R.layout.edit_profile_spinner_item;
    /**
     * Each fragment_ entry is an id only; nothing in this class ties it to the fragment that
     * inflates it.
     */
    public static final int fragment_account = R.layout.fragment_account;
    public static final int fragment_add_edit_community = R.layout.fragment_add_edit_community;
    public static final int fragment_chat = R.layout.fragment_chat;
    public static final int fragment_community = R.layout.fragment_community;
    public static final int fragment_device_tracking = R.layout.fragment_device_tracking;
    public static final int fragment_device_tracking_history = R.layout.fragment_device_tracking_history;
    public static final int fragment_forgot_password = R.layout.fragment_forgot_password;
    public static final int fragment_gps_panic_alerts = R.layout.fragment_gps_panic_alerts;
    public static final int fragment_guard_profile = R.layout.fragment_guard_profile;
    public static final int fragment_home = R.layout.fragment_home;
    public static final int fragment_image_preview = R.layout.fragment_image_preview;
    public static final int fragment_incident_reports = R.layout.fragment_incident_reports;
    public static final int fragment_login = R.layout.fragment_login;
    public static final int fragment_manage_credit_cards = R.layout.fragment_manage_credit_cards;
    public static final int fragment_manage_subscription = R.layout.fragment_manage_subscription;
    public static final int fragment_medical_history = R.layout.fragment_medical_history;
    public static final int fragment_member_history = R.layout.fragment_member_history;
    public static final int fragment_overwatch = R.layout.fragment_overwatch;
    public static final int fragment_overwatch_communities = R.layout.fragment_overwatch_communities;
    public static final int fragment_profile = R.layout.fragment_profile;
    public static final int fragment_register = R.layout.fragment_register;
    public static final int fragment_select_contacts = R.layout.fragment_select_contacts;
    public static final int fragment_select_overwatch_communities = R.layout.fragment_select_overwatch_communities;
    public static final int fragment_transaction_history = R.layout.fragment_transaction_history;
    public static final int fragment_web_page = R.layout.fragment_web_page;
    public static final int gps_device_active_panic_marker_layout = R.layout.gps_device_active_panic_marker_layout;
    public static final int gps_device_drop_item = R.layout.gps_device_drop_item;
    public static final int gps_device_holder = R.layout.gps_device_holder;
    public static final int gps_device_in_active_marker_layout = R.layout.gps_device_in_active_marker_layout;
    /**
     * AlarmAdapter inflates its row layout from R directly rather than through this class, so not
     * every layout the app uses is listed here.
     */
    public static final int holder_available_plan = R.layout.holder_available_plan;
    public static final int holder_community = R.layout.holder_community;
    public static final int holder_community_member = R.layout.holder_community_member;
    public static final int holder_country = R.layout.holder_country;
    public static final int holder_credit_card = R.layout.holder_credit_card;
    public static final int holder_funeral_cover_participant = R.layout.holder_funeral_cover_participant;
    public static final int holder_panic_alert = R.layout.holder_panic_alert;
    public static final int holder_select_community = R.layout.holder_select_community;
    public static final int holder_select_contact = R.layout.holder_select_contact;
    public static final int layout_panic_btn = R.layout.layout_panic_btn;
    public static final int loading_view_holder = R.layout.loading_view_holder;
    public static final int otp_layout = R.layout.otp_layout;
    /**
     * The class has no other members, so adding a line here is the only change needed to use a new
     * layout by this name.
     */
    public static final int view_custom_marker = R.layout.view_custom_marker;
}
