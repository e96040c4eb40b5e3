package com.alsadex.common.events.lifecycle;

/** The main activity is being destroyed. */
public class ActivityDestroyedEvent {
}
