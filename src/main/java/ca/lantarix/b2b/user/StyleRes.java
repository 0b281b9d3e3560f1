/*
 * Exposes four style resource ids as int constants copied from R, so code can pass them wherever a
 * style or theme id is taken.
 */
package ca.lantarix.b2b.user;

/**
 * Style resource ids. Each field takes its value from the generated R.
 */
public final class StyleRes {
    public static final int LowApiDialogBlueLineFix = R.style.LowApiDialogBlueLineFix;
    public static final int PichukAnimation = R.style.PichukAnimation;
    public static final int dialog_slide_animation = R.style.dialog_slide_animation;
    public static final int full_screen_dialog = R.style.full_screen_dialog;
}
