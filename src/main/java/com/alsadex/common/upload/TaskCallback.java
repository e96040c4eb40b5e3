/*
 * Hooks called before a task runs and after, with the failure status.
 */
package com.alsadex.common.upload;

public interface TaskCallback {
    void onStart();
    void onError(int status);
    void onSuccess();
}
