/*
 * Wraps a DataSource for LoadTask. notifyStart and deliver call the optional listener, and load
 * calls the source.
 */
package com.welranex.app.data.load;

import com.welranex.app.source.DataSource;
import com.welranex.app.ui2.ResponseHandler;

public class LoadWorker<T> {
    private DataSource<T> loader;
    private ResponseHandler<T> listener;
    public LoadWorker(DataSource<T> loader, ResponseHandler<T> listener) {
        this.loader=loader;
        this.listener=listener;
    }

    protected void notifyStart(){
        if(listener!=null){
            listener.showLoading();
        }
    }

    /**
     * Any exception from the source becomes a LoadResult with status FAIL_LOCAL and no data, so
     * the listener still gets a result. A null returned by the source is passed on as is.
     */
    protected LoadResult<T> load(Object... params){
        LoadResult<T> result=null;
        try {
            result=loader.load();
        } catch (Exception e) {
            e.printStackTrace();
            result=new LoadResult<T>(LoadStatus.FAIL_LOCAL);
        }
        return result;
    }

    protected  void deliver(LoadResult<T> result){
        if(listener!=null) {
            listener.onResponse(result);
        }
    }

}
