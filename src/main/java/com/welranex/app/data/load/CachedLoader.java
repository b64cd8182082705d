/*
 * Picks between a cached copy and a network fetch of a request's data, steered by flags read from
 * the ResponseHandler. When the handler asks for preload, the cached copy is parsed and handed
 * early to the Deliverer, which by default posts it through a shared static Handler, before
 * execute computes its final result. execute takes the network path only when neither local-only
 * nor cache-hit mode is set and the network is up. Otherwise fetch falls back to the cache. The
 * final result is returned to the caller, which passes it on through deliver.
 */
package com.welranex.app.data.load;

import android.os.Handler;
import android.os.Message;

import com.welranex.app.http.HttpResult;
import com.welranex.app.request.BaseRequest;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.StringUtils;

/**
 * Loads a request's data from the cache or the network and delivers the result to a ResponseHandler.
 */
public class CachedLoader<T> {
    BaseRequest<T> request;
    ResponseHandler<T> listener;
    /**
     * Shared by all instances. A Handler built without a Looper binds to the Looper of the thread
     * that initializes this class, so that thread must have one, normally the main thread.
     */
    private static DeliveryHandler deliveryHandler=new DeliveryHandler();
    Deliverer deliverer;
    /**
     * Read once from listener.isPreload() in the constructor; enables the early cached delivery in
     * execute.
     */
    boolean cacheFirst;
    /**
     * The default deliverer queues the early result on deliveryHandler, so the listener gets it on
     * that handler's thread and not on the worker thread.
     */
    public CachedLoader(BaseRequest request, ResponseHandler listener){
        this(request,listener,new Deliverer() {
            @Override
            public void deliver(LoadResult result, ResponseHandler listener) {
                deliveryHandler.enqueue(listener, result);
            }
        });
    }
    public CachedLoader(BaseRequest<T> request, ResponseHandler<T> listener,Deliverer deliverer) {
        this.listener=listener;
        this.request=request;
        this.deliverer=deliverer;
        // listener is dereferenced here and in execute, so it must be non-null even though
        // notifyStart and deliver check for null.
        cacheFirst=listener.isPreload();
    }

    protected void notifyStart() {
        if(listener!=null){
            listener.showLoading();
        }
    }


    public LoadResult<T> execute(Void... params) {
        boolean isCacheHit = listener.isCacheHit();
        boolean showStatus = listener.hasStatus();
        boolean networkOnly = listener.isNetwork();
        boolean localOnly = listener.isLocal();
        // A preload parse failure is only logged, and the normal load below still runs. Example:
        // with preload on, a valid cache and the network up, the listener first gets
        // SUCCESS_PRELOAD_CACHE, then the returned SUCCESS_FROM_NET result.
        if(cacheFirst){
            String json=request.getCache();
            if(StringUtils.isNotBlank(json)){
                try {
                    LoadResult<T> result=request.parse(json).setRequest(request.getConfig());
                    result.status=LoadStatus.SUCCESS_PRELOAD_CACHE;
                    if(deliverer!=null){
                        deliverer.deliver(result,listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Every other case goes to fetch, including a plain request while offline, which fetch
        // answers with NETWORK_UNAVAILABLE.
        return !localOnly && !isCacheHit && AppUtils.isNetworkAvailable() ? fetchFromNetwork(showStatus): fetch(isCacheHit,networkOnly,localOnly);

    }

    /**
     * With none of the three flags set the result is NETWORK_UNAVAILABLE at once. Otherwise a
     * parsed cache gets SUCCESS_FROM_CACHE in local or cache-hit mode, and NETWORK_UNAVAILABLE
     * with the cached data in network-only mode. A missing or unparsable cache goes to the network
     * only in cache-hit mode, when online and not local-only. Every other case gets
     * NETWORK_UNAVAILABLE.
     */
    private LoadResult fetch(boolean isCacheHit,boolean networkOnly,boolean localOnly) {
        LoadResult result;
        if(networkOnly|isCacheHit|localOnly) {
            String json=request.getCache();
            if(StringUtils.isNotBlank(json)) {
                try {
                    result = request.parse(json).setRequest(request.getConfig());
                    result.status=localOnly||isCacheHit?LoadStatus.SUCCESS_FROM_CACHE:LoadStatus.NETWORK_UNAVAILABLE;
                } catch (Exception e) {
                    e.printStackTrace();
                    if(!localOnly&& isCacheHit&&AppUtils.isNetworkAvailable()){
                          result=fetchFromNetwork(true);
                   }else {
                        result=new LoadResult<T>(LoadStatus.NETWORK_UNAVAILABLE).setRequest(request.getConfig());
                    }
                }
            } else {
                if(!localOnly  && isCacheHit&&AppUtils.isNetworkAvailable()){
                     result=fetchFromNetwork(true);
                }else{
                    result=new LoadResult<T>( LoadStatus.NETWORK_UNAVAILABLE).setRequest(request.getConfig());
                }
            }
        }else {
            result=new LoadResult<T>(LoadStatus.NETWORK_UNAVAILABLE).setRequest(request.getConfig());
        }
        return result;
    }

    /**
     * Status mapping: an exception or a non-success HTTP result gives SERVER_NOT_REACHABLE, the
     * latter with the HTTP code in its message. An empty body gives NULL_OR_BLANK, a parse failure
     * WRONG_DATA_FROMAT, and anything else SUCCESS_FROM_NET.
     */
    private LoadResult fetchFromNetwork(boolean showStatus) {
        LoadResult result;
        String json;
        try {
            HttpResult httpResult=request.execute();
            json=httpResult.body;
            if(!httpResult.isSuccess()){
                return new LoadResult<T>(LoadStatus.SERVER_NOT_REACHABLE).setRequest(request.getConfig()).setMessage("httpResult:"+httpResult.code);
            }
            if(StringUtils.isBlank(json)){
                return new LoadResult<T>(LoadStatus.NULL_OR_BLANK).setRequest(request.getConfig());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new LoadResult<T>(LoadStatus.SERVER_NOT_REACHABLE).setRequest(request.getConfig());
        }

        try {
            result=request.parse(json).setRequest(request.getConfig());
            result.status=LoadStatus.SUCCESS_FROM_NET;
            // The body is cached only after it parsed and only when showStatus is true; the calls
            // from fetch pass true.
            if(showStatus){
                request.putCache(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result= new LoadResult<T>(LoadStatus.WRONG_DATA_FROMAT).setRequest(request.getConfig());

        }
        return result;
    }



    /**
     * Calls the listener on the current thread, unlike the handler path used for preload results.
     */
    public void deliver(LoadResult<T> result) {
        if(listener != null){
            listener.onResponse(result);
        }
    }


    static class DeliveryMessage{
        final ResponseHandler listener;
        final LoadResult result;

        public DeliveryMessage(ResponseHandler listener, LoadResult result) {
            this.listener = listener;
            this.result = result;
        }
    }

    public static class DeliveryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            DeliveryMessage deliveryMessage=(DeliveryMessage)msg.obj;
            // Only messages with what set to 1, as built by enqueue, reach the listener; any other
            // message is ignored.
            switch (msg.what){
                case 1:
                    if(deliveryMessage.listener!=null){
                        deliveryMessage.listener.onResponse(deliveryMessage.result);
                    }
                    break;
            }
        }


        public void enqueue(ResponseHandler listener, LoadResult result) {
            Message message=new Message();
            message.obj=new DeliveryMessage(listener, result);
            message.what=1;
            sendMessage(message);
        }
    }
    /**
     * Lets a caller replace the handler-based delivery of the preload result; passing null
     * suppresses that delivery.
     */
    public interface Deliverer {
        public void deliver(LoadResult result, ResponseHandler listener);
    }

}
