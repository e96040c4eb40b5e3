package com.alsadex.common.location.tracking;

/**
 * The user's position on a plan, in plan coordinates.
 */
public class LocationPosition {

    private final float x;
    private final float y;

    public LocationPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return x + ";" + y;
    }
}
