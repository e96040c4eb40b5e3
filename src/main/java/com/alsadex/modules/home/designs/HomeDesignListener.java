package com.alsadex.modules.home.designs;

import com.alsadex.models.HomeButton;
import com.alsadex.models.HomeTopButton;

/**
 * Told of the taps on a home design's top buttons and side menu.
 */
public interface HomeDesignListener {

    void onHomeButtonClick(HomeButton button);

    void onTopButtonClick(HomeTopButton button);
}
