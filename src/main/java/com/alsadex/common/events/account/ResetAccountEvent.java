package com.alsadex.common.events.account;

/** The event's account is no longer valid: the screen on show signs in again. */
public class ResetAccountEvent {
}
