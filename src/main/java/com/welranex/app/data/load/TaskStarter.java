/*
 * Starts a LoadTask for a DataSource and listener, at construction by default. Each start call
 * creates and runs a new task and keeps no reference to it, so the task cannot be cancelled from
 * here.
 */
package com.welranex.app.data.load;

import com.welranex.app.source.DataSource;
import com.welranex.app.ui2.ResponseHandler;

public class TaskStarter<T> {
    private DataSource loader;
    ResponseHandler listener;
    public TaskStarter(DataSource loader, ResponseHandler listener) {
        this(loader,listener,true);
    }

    public TaskStarter(DataSource loader, ResponseHandler listener, boolean autoStart) {
        this.loader=loader;
        this.listener=listener;
        if(autoStart){
            start();
        }
    }

    public void start(){
        new LoadTask<>(loader,listener);
    }
}
