package com.alsadex.modules.map.gl;

/**
 * A marker whose data can change while its details are shown elsewhere; its refresher reloads it.
 */
public interface MapRefreshable {

    Refresher getRefresher();

    interface Refresher {

        void refresh();
    }
}
