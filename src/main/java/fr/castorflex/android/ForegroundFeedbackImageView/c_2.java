package fr.castorflex.android.ForegroundFeedbackImageView;

/**
 * Color resource ids for the overlay defaults used when no attribute is set.
 */
public final class c_2 {
    public static final int ffiv_default_color_focused = 0x7f090057;
    public static final int ffiv_default_color_pressed = 0x7f090058;
}
