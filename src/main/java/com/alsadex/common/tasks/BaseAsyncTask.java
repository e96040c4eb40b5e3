package com.alsadex.common.tasks;

import android.os.AsyncTask;

/**
 * The base of the app's background tasks (badge lookup, map bitmaps, loaders). Members its other
 * users call come with them.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
