package com.alsadex.modules.map.viewer;

import android.hardware.GeomagneticField;

import com.alsadex.models.Plan;

/**
 * The heading data of a geolocated plan: the magnetic declination at the plan's place, added to the
 * compass heading to point at true north.
 */
public class Compass {

    /** In degrees, east positive. */
    public final float declination;

    private Compass(float declination) {
        this.declination = declination;
    }

    /** The plan's compass, or null when the plan has no geolocation box. */
    public static Compass create(Plan plan) {
        if (plan.getLatLonBoxNorth() == null || plan.getLatLonBoxSouth() == null || plan.getLatLonBoxWest() == null
                || plan.getLatLonBoxEast() == null || plan.getLatLonBoxNorth().equals(plan.getLatLonBoxSouth())
                || plan.getLatLonBoxWest().equals(plan.getLatLonBoxEast())) {
            return null;
        }
        final double latitude = (plan.getLatLonBoxNorth() + plan.getLatLonBoxSouth()) / 2;
        final double longitude = (plan.getLatLonBoxWest() + plan.getLatLonBoxEast()) / 2;
        final double altitude = plan.getLatLonBoxAltitude() == null ? 0 : plan.getLatLonBoxAltitude();
        return new Compass(new GeomagneticField((float) latitude, (float) longitude, (float) altitude,
                System.currentTimeMillis()).getDeclination());
    }
}
