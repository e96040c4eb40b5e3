/*
 * Image view that tints its image by drawable state: one color while pressed or activated, another
 * while focused, and a dimmer look when disabled. Both colors start from library defaults and are
 * overridden by the ffiv_color_pressed and ffiv_color_focused attributes or the style. The tint
 * uses SRC_ATOP, so only the image's non-transparent pixels are colored.
 */
package fr.castorflex.android.ForegroundFeedbackImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ForegroundFeedbackImageView extends ImageView {

    // overlay colors for the pressed and the focused state
    private int pressedColor;
    private int focusedColor;

    public ForegroundFeedbackImageView(Context context) {
        this(context, null);
    }

    public ForegroundFeedbackImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ffiv_style);
    }

    public ForegroundFeedbackImageView(final Context context,
                                       final AttributeSet attrs,
                                       final int defStyle) {
        super(context, attrs, defStyle);

        // Skipped in the layout editor preview, where both colors stay 0.
        if (!isInEditMode()) {
            pressedColor = getResources().getColor(R.color.ffiv_default_color_pressed);
            focusedColor = getResources().getColor(R.color.ffiv_default_color_focused);

            final TypedArray array =
                    context.obtainStyledAttributes(attrs, R.styleable.ForegroundFeedbackImageView, defStyle, 0);

            pressedColor = array.getColor(R.styleable.ForegroundFeedbackImageView_ffiv_color_pressed, pressedColor);
            focusedColor = array.getColor(R.styleable.ForegroundFeedbackImageView_ffiv_color_focused, focusedColor);

            array.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (isEnabled()) {
            setAlpha(255);

            // The first matching state sets the filter and returns; each earlier state that
            // matches nothing clears the filter, and an empty state list leaves the current filter
            // in place.
            for (int state : getDrawableState()) {
                if (state == android.R.attr.state_pressed
                        || state == android.R.attr.state_activated) {
                    setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
                    return;
                }
                else if (state == android.R.attr.state_focused
                        || state == android.R.attr.state_activated) {
                    setColorFilter(focusedColor, PorterDuff.Mode.SRC_ATOP);
                    return;
                } else if (state == -android.R.attr.state_enabled
                        || state == -android.R.attr.state_activated) {
                    // Semi-transparent black, alpha 0x50 (80 of 255, about 31 %).
                    setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);
                    return;
                }
                clearColorFilter();
            }
        } else {
            // Disabled views drop to alpha 0xAA (170 of 255, about 67 %) and keep whatever color
            // filter they had.
            setAlpha(0xAA);
        }
    }

}
