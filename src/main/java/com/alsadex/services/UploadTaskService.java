/*
 * Works through pending upload tasks while a network is available. On Wi-Fi it runs the next task;
 * on other networks it runs a task only when the manager reports allTasksDone, and otherwise
 * aborts. Finishing and aborting are each reported to UploadTaskReceiver.
 */
package com.alsadex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsadex.common.upload.UploadTasksManager;
import com.alsadex.utils.NetworkUtils;
import com.alsadex.receivers.UploadTaskReceiver;
import timber.log.Timber;

public class UploadTaskService extends IntentService {

  public UploadTaskService() {
    super(UploadTaskService.class.getName());
  }

  public static void start(Context context) {
    context.startService(createIntent(context));
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, UploadTaskService.class);
  }


  @Override
  protected void onHandleIntent(Intent intent) {
    Timber.d("UploadTaskService started");

    UploadTasksManager taskManager = UploadTasksManager.getInstance();

    // Connectivity is checked again before every task, so losing the network or Wi-Fi part-way
    // stops the remaining uploads.
    while (taskManager.hasRunnableTask()) {
      if (!NetworkUtils.isNetworkAvailable()) {
        abortUpload();
        Timber.d("No network, aborting upload");
        return;
      }
      if (NetworkUtils.isWifiConnected()) {
        // good to go with wifi
        taskManager.runNextTask(this);
      } else if (taskManager.allTasksDone()) {
        // Without Wi-Fi, a task runs only when allTasksDone reports true; otherwise the loop
        // aborts.
        taskManager.runAnyTask(this);
      } else {
        abortUpload();
        Timber.d("No wifi, aborting upload");
        return;
      }
    }
    Timber.d("UploadTaskService ended");
    // Reached only when hasRunnableTask reports false, never after an abort.
    UploadTaskReceiver.onUploadsFinished(this);
  }

  private void abortUpload() {
    UploadTaskReceiver.onUploadsAborted(this);
  }
}
