package com.alsadex.common.location.tracking;

/**
 * Told of the user's new position on the plan.
 */
public interface LocationListener {

    void onLocationChanged(LocationPosition position);
}
