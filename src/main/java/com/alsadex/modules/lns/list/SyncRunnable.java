/*
 * Runs on the thread started by syncIfNeeded and syncs the owner fragment's event through the
 * Application singleton.
 */
package com.alsadex.modules.lns.list;

import com.alsadex.Application;

class SyncRunnable implements Runnable {
    
    final LnsListFragment owner;

    SyncRunnable(LnsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Application.getInstance().syncEvent(owner.getEventId());
    }
}
