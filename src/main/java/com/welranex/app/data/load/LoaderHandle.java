/*
 * Gives a caller control over one cached load. It either starts an AsyncLoader in the constructor,
 * which can then be cancelled or polled, or runs the load blocking on the calling thread through
 * loadNow.
 */
package com.welranex.app.data.load;

import android.os.AsyncTask;

import com.welranex.app.request.BaseRequest;
import com.welranex.app.ui2.ResponseHandler;

public class LoaderHandle<T> {
    BaseRequest request;
    ResponseHandler listener;
    private AsyncTask task;
    public LoaderHandle(BaseRequest request, ResponseHandler listener) {
        this(request,listener,true);
    }

    public LoaderHandle(BaseRequest request, ResponseHandler listener, boolean autoStart) {
        this.request=request;
        this.listener=listener;
        if(autoStart) task =createTask();
    }


    /**
     * Runs notifyStart, execute and deliver in sequence on the current thread, so the listener is
     * called here directly; a preload result still goes through the shared handler.
     */
    public LoadResult loadNow() {
        CachedLoader loader=new CachedLoader(request,listener);
        loader.notifyStart();
        LoadResult result=loader.execute();
        loader.deliver(result);
        return result;
    }

    public void cancel(boolean mayInterrupt) {
        if(task!=null) task.cancel(mayInterrupt);
    }

    /**
     * False when autoStart was off, because then no task exists.
     */
    public boolean isFinished() {
        return task!=null&& task.getStatus()== AsyncTask.Status.FINISHED;
    }

    public AsyncTask createTask(){
        return new AsyncLoader(request,listener);
    }


}
