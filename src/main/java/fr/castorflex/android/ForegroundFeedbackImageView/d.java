package fr.castorflex.android.ForegroundFeedbackImageView;

public final class d {
    /**
     * The index constants below are positions in this array, which is ordered by attribute id.
     */
    public static final int[] ForegroundFeedbackImageView = {0x7f010067, 0x7f010068, 0x7f010069};
    public static final int ForegroundFeedbackImageView_ffiv_color_focused = 2;
    public static final int ForegroundFeedbackImageView_ffiv_color_pressed = 1;
    public static final int ForegroundFeedbackImageView_ffiv_style = 0;
}
