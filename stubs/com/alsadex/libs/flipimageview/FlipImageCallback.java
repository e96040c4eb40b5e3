package com.alsadex.libs.flipimageview;

/**
 * Told of a FlipImageView's flips (part of the FlipImageView replacement).
 */
public interface FlipImageCallback {

    void onFlipped(boolean flipped);

    void onFlipStarted();

    void onFlipFinished();
}
