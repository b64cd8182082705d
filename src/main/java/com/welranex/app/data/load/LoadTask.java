/*
 * Runs a LoadWorker on an AsyncTask. The listener's loading state is shown from onPreExecute,
 * DataSource.load runs in doInBackground, and onPostExecute passes the result to the listener.
 * With autoStart true the task starts inside the constructor.
 */
package com.welranex.app.data.load;

import android.os.AsyncTask;

import com.welranex.app.source.DataSource;
import com.welranex.app.ui2.ResponseHandler;

public class LoadTask<T> extends AsyncTask {

    private LoadWorker<T> worker;
    public LoadTask(DataSource loader, ResponseHandler listener) {
        this(loader,listener,true);
    }

    public LoadTask(DataSource<T> loader, ResponseHandler<T> listener, boolean autoStart) {
        worker=new LoadWorker<>(loader,listener);
        if(autoStart){
            this.execute();
        }
    }

    protected LoadResult<T> load(Object... params) {
        return worker.load(params);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return load(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        worker.notifyStart();
    }

    @Override
    protected void onPostExecute(Object o) {
        // doInBackground always returns the LoadResult from load, so this cast holds.
        deliver((LoadResult) o);
    }

    protected void deliver(LoadResult<T> result) {
        worker.deliver(result);
    }

}
