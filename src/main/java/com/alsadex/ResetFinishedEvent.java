package com.alsadex;

/** The reset of the event's content is over: it can be downloaded again. */
public class ResetFinishedEvent {
}
