package com.alsadex.common.upload;

import android.content.Context;

import com.alsadex.auth.AuthAccounts;
import com.alsadex.exceptions.ExpiredTokenException;
import com.alsadex.exceptions.MissingTokenException;
import com.alsadex.utils.NetworkUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.net.SocketTimeoutException;

import timber.log.Timber;
import retrofit.RetrofitError;

/**
 * One job of the upload queue. UploadTasksManager keeps the queue in preferences as a JSON list,
 * so each task is stored with its class name and its JSON properties and rebuilt from them.
 * execute() answers 1 (done), 2 (failed), 3 (retry later) or 4 (aborted); a task that failed twice
 * is given up.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class UploadTask {
    private static final int MAX_FAILURES = 2;

    @JsonProperty("eventId")
    private long eventId;
    @JsonProperty("completed")
    private boolean completed;
    @JsonProperty("failures")
    private int failures;

    /** Set while run() is under way (the queue and runTaskWithCallback may run tasks on two threads). */
    private volatile boolean running;

    public UploadTask() {
    }

    public UploadTask(long eventId, boolean completed) {
        this.eventId = eventId;
        this.completed = completed;
    }

    public long getEventId() {
        return eventId;
    }

    public abstract int execute(Context context);

    /** Runs execute() and keeps whether it is done. */
    public int run(Context context) {
        running = true;
        try {
            int status = execute(context);
            completed = status == 1;
            return status;
        } finally {
            running = false;
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isRunnable() {
        return !completed && !running;
    }

    public boolean hasFailed() {
        return failures >= MAX_FAILURES;
    }

    /** After a failed run: counts the failure and makes the task ready to run again. */
    public void reset() {
        failures++;
        completed = false;
    }

    /** A task's exchange with the server, answering the task's status. */
    protected interface ServerCall {
        int call() throws Exception;
    }

    /**
     * Makes the exchange as PhotoboothPictureUploadTask does: an expired token is dropped and the task
     * runs again; a timeout or no network answers 3 (later), a missing token 4, any other error 2.
     */
    protected int callServer(Context context, String what, ServerCall exchange) {
        String authToken = AuthAccounts.getAuthToken(context, eventId);
        try {
            return exchange.call();
        } catch (ExpiredTokenException e) {
            AuthAccounts.invalidateAuthToken(context, authToken);
            return run(context);
        } catch (RetrofitError e) {
            if (e.isNetworkError() && (e.getCause() instanceof SocketTimeoutException || !NetworkUtils.isNetworkAvailable())) {
                Timber.w("Network error while %s, trying again later", what);
                return 3;
            }
            Timber.e(e, "Error while %s", what);
            return 2;
        } catch (MissingTokenException e) {
            Timber.e(e, "Missing token %s... aborting.", what);
            return 4;
        } catch (Exception e) {
            Timber.e(e, "Error while %s", what);
            return 2;
        }
    }
}
