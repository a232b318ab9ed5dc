package com.norsato.android.core;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
