package fr.castorflex.android.ForegroundFeedbackImageView;

/**
 * Attribute ids. ffiv_style is the default style attribute used by the two-argument constructor.
 */
public final class b_2 {
    public static final int ffiv_color_focused = 0x7f010069;
    public static final int ffiv_color_pressed = 0x7f010068;
    public static final int ffiv_style = 0x7f010067;
}
