package com.alsadex.common.events.navigation;

import android.net.Uri;

/**
 * Asks the screen on show to open a web page in the app.
 */
public class WebViewEvent {

    public final String title;
    public final Uri url;

    public WebViewEvent(String title, Uri url) {
        this.title = title;
        this.url = url;
    }
}
