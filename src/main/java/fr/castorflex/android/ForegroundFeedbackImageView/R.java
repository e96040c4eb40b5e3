package fr.castorflex.android.ForegroundFeedbackImageView;

/**
 * The library's resource ids.
 */
public final class R {

    /**
     * Attribute ids. ffiv_style is the default style attribute used by the two-argument constructor.
     */
    public static final class attr {
        public static final int ffiv_color_focused = 0x7f010069;
        public static final int ffiv_color_pressed = 0x7f010068;
        public static final int ffiv_style = 0x7f010067;
    }

    /**
     * Color resource ids for the overlay defaults used when no attribute is set.
     */
    public static final class color {
        public static final int ffiv_default_color_focused = 0x7f090057;
        public static final int ffiv_default_color_pressed = 0x7f090058;
    }

    public static final class styleable {
        /**
         * The index constants below are positions in this array, which is ordered by attribute id.
         */
        public static final int[] ForegroundFeedbackImageView = {0x7f010067, 0x7f010068, 0x7f010069};
        public static final int ForegroundFeedbackImageView_ffiv_color_focused = 2;
        public static final int ForegroundFeedbackImageView_ffiv_color_pressed = 1;
        public static final int ForegroundFeedbackImageView_ffiv_style = 0;
    }
}
