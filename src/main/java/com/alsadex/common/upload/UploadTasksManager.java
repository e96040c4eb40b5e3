/*
 * Keeps a persistent queue of upload tasks, stored as one JSON array in the app preferences, and
 * runs them one at a time. Additions and reordering are posted to a single background handler
 * thread. runNextTask and runAnyTask run a task on the caller's thread and route its status: 1
 * removes it, 2 resets it and moves it to the tail, 3 moves it to the tail and sets an alarm to
 * restart the upload service in an hour, 4 drops it. Every add, move or removal is followed by a
 * save, except in addAllTasks.
 */
package com.alsadex.common.upload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.Application;
import com.alsadex.services.UploadTaskService;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.JsonMapperProvider;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class UploadTasksManager {
    /**
     * Started in the static block below before any instance exists, since a handler needs the
     * thread's looper and getLooper returns null for a thread that was not started.
     */
    private static final HandlerThread handlerThread = new HandlerThread("tasksManager", Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager.
     */
    private static volatile UploadTasksManager instance = null;
    private ObjectMapper objectMapper = JsonMapperProvider.getMapper();
    private Handler handler = new Handler(handlerThread.getLooper());

    /**
     * Wrapped by loadTasks in a synchronized list; single calls lock on their own, but each
     * iteration below must lock the list explicitly.
     */
    List<UploadTask> uploadTasks = null;

    static {
        handlerThread.start();
    }

    public static UploadTasksManager getInstance() {
        if (instance == null) {
            synchronized (UploadTasksManager.class) {
                if (instance == null) {
                    instance = new UploadTasksManager();
                }
            }
        }
        return instance;
    }

    private UploadTasksManager() {
        loadTasks();
    }

    private void loadTasks() {
        // A missing or empty preference reads as an empty array, and unreadable JSON is logged and
        // replaced by an empty queue, so the list is never null after loading.
        String tasksJson = Application.getInstance().getPreferences().getString("preferences_upload_tasks", null);
        if (uploadTasks != null) {
            uploadTasks.clear();
        }

        if (TextUtils.isEmpty(tasksJson)) {
            tasksJson = "[]";
        }

        LinkedList<UploadTask> readTasks;
        try {
            readTasks = objectMapper.readValue(tasksJson,
                    objectMapper.getTypeFactory().constructCollectionType(LinkedList.class, UploadTask.class));
        } catch (Exception ex) {
            Timber.e(ex, "Cannot read %s into JSON", tasksJson);
            readTasks = null;
        }

        uploadTasks = Collections.synchronizedList(readTasks == null ? new LinkedList<UploadTask>() : readTasks);
    }

    /**
     * Rewrites the whole list on every call; apply commits the preference asynchronously, and
     * serialization errors are only logged.
     */
    final void saveTasks() {
        try {
            String taskJson = objectMapper.writerWithType(
                    objectMapper.getTypeFactory().constructCollectionType(List.class, UploadTask.class))
                    .writeValueAsString(uploadTasks);

            Application.getInstance().getPreferences().edit()
                    .putString("preferences_upload_tasks", taskJson)
                    .apply();
        } catch (Exception e) {
            Timber.e(e, "Unable to write uploadTasks as JSON");
        }
    }


    public void prioritizeTask(final UploadTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes every copy equal to the task before putting it at the head, where
                // runNextTask picks it next.
                while (uploadTasks.remove(task)) {
                }
                uploadTasks.add(0, task);
                saveTasks();
            }
        });
    }

    public void addTask(UploadTask task) {
        addTaskWithReplace(task, false);
    }

    public void addTaskWithReplace(final UploadTask task, final boolean replace) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Timber.d("Adding task %s", task);

                if (uploadTasks == null) {
                    uploadTasks = new LinkedList<>();
                }

                // Equality is each task class's equals, so an equal task is either ignored or,
                // with replace, swapped for the new instance at the tail.
                if (!uploadTasks.contains(task)) {
                    uploadTasks.add(task);
                    saveTasks();
                } else if (replace) {
                    uploadTasks.remove(task);
                    uploadTasks.add(task);
                    saveTasks();
                }
            }
        });
    }

    public boolean runNextTask(Context context) {
        return runTask(context, false);
    }

    public boolean runAnyTask(Context context) {
        return runTask(context, true);
    }

    /**
     * Example: with a non-runnable task at the head, runNextTask moves it to the tail and returns
     * false, so the following call tries the next task. Returns true only when a task finished
     * with status 1.
     */
    private boolean runTask(Context context, boolean any) {
        if (hasRunnableTask()) {
            UploadTask taskToRun;

            // runAnyTask skips completed tasks, while runNextTask takes the head as is.
            if (any) {
                taskToRun = null;

                synchronized (uploadTasks) {
                    for (UploadTask task : uploadTasks) {
                        if (!task.isCompleted()) {
                            taskToRun = task;
                            break;
                        }
                    }
                }
            } else {
                taskToRun = uploadTasks.get(0);
            }

            if (taskToRun == null) {
                return false;
            }

            if (taskToRun.isRunnable()) {
                int status = taskToRun.run(context);
                switch (status) {
                    case 1: // done
                        removeCompletedTask(taskToRun);
                        return true;
                    case 2: // failed
                        // Whether the reset task stays queued depends on hasFailed in requeueTask.
                        resetTask(taskToRun);
                        break;
                    case 3: // network error, retry later
                        requeueAndSchedule(context, taskToRun);
                        break;
                    case 4: // aborted
                        removeFailedTask(taskToRun);
                        break;
                }
            } else {
                requeueTask(taskToRun);
            }

        }
        return false;
    }

    private void removeFailedTask(UploadTask task) {
        uploadTasks.remove(task);
        saveTasks();
    }

    private void removeCompletedTask(UploadTask task) {
        uploadTasks.remove(task);
        saveTasks();
    }

    private void resetTask(UploadTask task) {
        task.reset();
        requeueTask(task);
    }

    private void requeueAndSchedule(Context context, UploadTask task) {
        requeueTask(task);
        scheduleAlarm(context);
    }

    private void scheduleAlarm(Context context) {
        Timber.d("Setting alarm manager, launching Uploads in about one hour...");

        Intent intent = UploadTaskService.createIntent(context);
        // Request code 0 and a one-shot, immutable intent that starts the upload service.
        PendingIntent launchUpload = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 60 * 60 * 1000 = 3,600,000 ms on the elapsed-realtime clock, which does not wake a
        // sleeping device.
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 60 * 1000, launchUpload);
    }

    private void requeueTask(UploadTask task) {
        uploadTasks.remove(task);

        // A task reporting hasFailed is dropped here instead of going back to the tail; the list
        // is saved either way.
        if (!task.hasFailed()) {
            uploadTasks.add(task);
        } else {
            Timber.d("Failed to upload task %s, aborting", task.toString());
        }

        saveTasks();
    }

    public boolean hasRunnableTask() {
        if (!CollectionUtils.isEmpty(uploadTasks)) {
            synchronized (uploadTasks) {
                for (UploadTask t : uploadTasks) {
                    if (t.isRunnable()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public boolean hasNoTasks() {
        return CollectionUtils.isEmpty(uploadTasks);
    }

    /**
     * An empty queue yields false, not true; otherwise the result is true only if every task is
     * completed.
     */
    public boolean allTasksDone() {
        if (!hasNoTasks()) {
            synchronized (uploadTasks) {
                for (UploadTask task : uploadTasks) {
                    if (!task.isCompleted()) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the caller's thread, appends tasks not already present in the given order, and does
     * not save, so they reach storage with the next saveTasks.
     */
    public void addAllTasks(List<? extends UploadTask> tasks) {
        for (UploadTask task : tasks) {
            if (!uploadTasks.contains(task)) {
                uploadTasks.add(task);
            }
        }
    }

    public void runTaskWithCallback(Context context, final UploadTask task, final TaskCallback callback) {
        final Context c = context.getApplicationContext();

        // Posted at the front so it runs before pending additions. The callbacks are called on the
        // background thread, and the status is not routed through the queue.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                int status = task.run(c);

                if (status == 1) {
                    callback.onSuccess();
                } else {
                    callback.onError(status);
                }
            }
        });
    }


}
