package com.alsadex.libs.flipimageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Replacement for the flip image view library the app bundled (its source is not to be had), with
 * the members the app calls: an ImageView showing one of two bitmaps, which a tap flips (turning
 * about the enabled axes, half a turn each way) and tells its FlipImageCallback.
 */
public class FlipImageView extends ImageView implements View.OnClickListener {

    private Bitmap nonFlippedBitmap;
    private Bitmap flippedBitmap;
    private boolean flipped;
    private int duration = 500;
    private boolean rotationX;
    private boolean rotationY = true;
    private boolean rotationZ;
    private Interpolator interpolator;
    private FlipImageCallback listener;

    /** Flips when tapped. */
    public FlipImageView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    /** From a layout: flips only when asked (setFlipped), its taps are its owner's. */
    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNonFlippedBitmap(Bitmap bitmap) {
        nonFlippedBitmap = bitmap;
        showCurrent();
    }

    public void setFlippedBitmap(Bitmap bitmap) {
        flippedBitmap = bitmap;
        showCurrent();
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped, boolean animated) {
        if (this.flipped == flipped) {
            return;
        }
        this.flipped = flipped;
        if (!animated) {
            showCurrent();
            return;
        }
        if (listener != null) {
            listener.onFlipStarted();
        }
        animate().setDuration(duration / 2).setInterpolator(interpolator)
                .rotationX(rotationX ? 90 : 0).rotationY(rotationY ? 90 : 0).rotation(rotationZ ? 90 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showCurrent();
                        setRotationX(rotationX ? -90 : 0);
                        setRotationY(rotationY ? -90 : 0);
                        setRotation(rotationZ ? -90 : 0);
                        animate().rotationX(0).rotationY(0).rotation(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (listener != null) {
                                    listener.onFlipFinished();
                                }
                            }
                        });
                    }
                });
        if (listener != null) {
            listener.onFlipped(flipped);
        }
    }

    public void toggleFlip() {
        setFlipped(!flipped, true);
    }

    public void setOnFlipListener(FlipImageCallback listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRotationXEnabled(boolean enabled) {
        rotationX = enabled;
    }

    public void setRotationYEnabled(boolean enabled) {
        rotationY = enabled;
    }

    public void setRotationZEnabled(boolean enabled) {
        rotationZ = enabled;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void onClick(View v) {
        toggleFlip();
    }

    private void showCurrent() {
        setImageBitmap(flipped ? flippedBitmap : nonFlippedBitmap);
    }
}
