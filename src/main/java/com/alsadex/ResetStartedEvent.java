package com.alsadex;

/** The event's content is being reset (cleared to be downloaded again). */
public class ResetStartedEvent {
}
