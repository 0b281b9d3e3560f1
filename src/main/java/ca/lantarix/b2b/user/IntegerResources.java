/*
 * Keeps integer resource ids as literal int constants instead of reading them from R, so each
 * value must equal the id the resource build assigns. If the resources change and the ids shift,
 * these constants point at the wrong resource or at none. Most fields are compile-time constants,
 * while the three minimum-size fields are blank finals filled in the static block. Callers pass
 * these ids to a resources lookup to get the configured number.
 */
package ca.lantarix.b2b.user;

/**
 * Each field holds a resource id to look up, not the duration, count or length the name suggests.
 */
public final class IntegerResources {
    /**
     * Constants with an initializer are inlined into the code that uses them at compile time, so
     * changing one also needs that code recompiled.
     */
    public static final int abc_config_activityDefaultDur = 2131296256;
    public static final int anim_time = 2131296259;
    public static final int design_snackbar_text_max_lines = 2131296273;
    public static final int helperTextMaxLines = 2131296277;
    public static final int label_anim_time = 2131296280;
    public static final int google_play_services_version = 2131296276;
    public static final int button_anim_time = 2131296263;
    public static final int show_password_duration = 2131296288;
    public static final int hide_password_duration = 2131296278;
    public static final int cancel_button_image_alpha = 2131296264;
    public static final int cardExpirationDateMaxLength = 2131296265;
    public static final int card_flip_time_full = 2131296269;
    public static final int card_flip_time_half = 2131296270;
    public static final int countryCodeMaxLegth = 2131296272;
    public static final int mobilePhoneNumberMaxLength = 2131296281;
    public static final int ibanMaxLength = 2131296279;
    public static final int config_tooltipAnimTime = 2131296271;
    /**
     * Assigned in the static block below, so this is not a compile-time constant and cannot be
     * used as a switch case label or annotation value.
     */
    public static final int password_min_size;
    /**
     * Like password_min_size, a blank final that is given its value in the static block.
     */
    public static final int mobile_number_min_size;
    public static final int cardHolderMaxLength = 2131296266;
    public static final int abc_config_activityShortDur = 2131296257;
    public static final int bicBankCodeMaxLength = 2131296261;
    /**
     * Also assigned in the static block; all three blank finals hold their values once the class
     * has initialised, whichever is read first.
     */
    public static final int fullname_min_size;
    public static final int mtrl_btn_anim_delay_ms = 2131296283;
    public static final int mtrl_btn_anim_duration_ms = 2131296284;
    public static final int bottom_sheet_slide_duration = 2131296262;
    public static final int mtrl_chip_anim_duration = 2131296285;
    public static final int accountHolderMaxLength = 2131296258;
    public static final int status_bar_notification_info_maxnum = 2131296289;
    public static final int cardSecurityCodeMaxLength = 2131296268;
    public static final int app_bar_elevation_anim_duration = 2131296260;
    public static final int cardNumberMaxLength = 2131296267;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131296286;
    public static final int design_tab_indicator_anim_duration_ms = 2131296274;

    static {
        // Every blank final field above must be assigned exactly once here, or the class does not
        // compile.
        fullname_min_size = 2131296275;
        mobile_number_min_size = 2131296282;
        password_min_size = 2131296287;
    }
}
