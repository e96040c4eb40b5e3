/*
 * Phase a SyncEvent carries: STARTED as a sync begins, ENDED after.
 */
package com.alsadex.common.events.sync;

public enum SyncStatus {
    STARTED, ENDED
}
