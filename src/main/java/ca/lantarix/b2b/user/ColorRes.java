/*
 * Exposes six colour resource ids as int constants copied from R; they are ids to pass to a colour
 * lookup, not colour values themselves.
 */
package ca.lantarix.b2b.user;

/**
 * Colour resource ids. Each field takes its value from the generated R.
 */
public final class ColorRes {
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int cyan700 = R.color.cyan700;
    public static final int overwatchPanicOptionIconTint = R.color.overwatchPanicOptionIconTint;
    public static final int plan_feature_text_color = R.color.plan_feature_text_color;
    public static final int profileGenderSpinnerTextColor = R.color.profileGenderSpinnerTextColor;
}
