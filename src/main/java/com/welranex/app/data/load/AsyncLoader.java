/*
 * Runs one CachedLoader on an AsyncTask. onPreExecute calls its notifyStart on the UI thread,
 * doInBackground runs its execute off the UI thread, and onPostExecute passes the result to its
 * deliver. With autoStart true the constructor calls execute itself, so the object must be built
 * where AsyncTask.execute may be called, the main thread.
 */
package com.welranex.app.data.load;

import android.os.AsyncTask;

import com.welranex.app.request.BaseRequest;
import com.welranex.app.ui2.ResponseHandler;

public class AsyncLoader<T> extends AsyncTask {
    CachedLoader<T> job;


    public AsyncLoader(BaseRequest<T> request, ResponseHandler<T> listener) {
        this(request,listener,true);
    }

    public AsyncLoader(BaseRequest<T> request, ResponseHandler<T> listener, boolean autoStart) {
        job  = new CachedLoader<T>(request, listener);
        if(autoStart){
            this.execute(new Void[0]);
        }
    }

    protected LoadResult<T> run(Void... params) {
        return job.execute(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        job.notifyStart();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The untyped AsyncTask hands over Object[]; the constructor's execute passes an empty
        // Void array, so the cast holds.
        return run((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliver((LoadResult) o);
    }

    protected void deliver(LoadResult<T> result) {
        job.deliver(result);
    }

}
