package com.alsadex.common.tasks;

import android.os.AsyncTask;

/**
 * AsyncTask of the app's screens. executeTask runs it on the shared thread pool, so tasks of
 * different screens do not queue behind one another.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
