/*
 * Narrows AsyncTask to two hooks: the final overrides send doInBackground to loadInBackground, and
 * both the normal and the cancelled finish to onLoaded, so subclasses implement only those two
 * methods.
 */
package com.norsato.android.task;

import android.os.AsyncTask;

/**
 * A background load: loadInBackground runs off the main thread, onLoaded gets its result on the
 * main thread, also after a cancel (isCancelled() then tells it to drop the result).
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected abstract Result loadInBackground(Params... params);

    protected abstract void onLoaded(Result result);

    @Override
    protected final Result doInBackground(Params... params) {
        return loadInBackground(params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        onLoaded(result);
    }

    @Override
    protected final void onCancelled(Result result) {
        // result is null when the cancel came before loadInBackground had run.
        onLoaded(result);
    }
}
