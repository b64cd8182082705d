/*
 * Holds one load outcome: a LoadStatus saying where it came from or why it failed, plus a response
 * code, message, raw JSON and decoded data. The static parsers read a JSON array laid out as code,
 * message and an optional third payload string. Only code 1 counts as isSuccess. Setters return
 * this so results are built in chains.
 */
package com.welranex.app.data.load;

import com.google.gson.reflect.TypeToken;
import com.welranex.app.request.RequestSpec;
import com.welranex.app.util.GsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadResult<T> {
    private int code;
    private String message;
    public String rawJson;
    public T data;
    /**
     * Package-private so the loaders can set status and request after parsing; results built by
     * the static parsers keep a null status until a loader sets it.
     */
    LoadStatus status;
    RequestSpec request;

    public LoadResult() {

    }

    public LoadResult(LoadStatus status) {
        this.status=status;

    }

    protected LoadResult<T> setRequest(RequestSpec request) {
        this.request=request;
        return this;
    }


    public RequestSpec getRequest() {
        return request;
    }

    public  LoadResult<T> setRawJson(String rawJson) {
        this.rawJson=rawJson;
        return this;
    }

    public LoadStatus getStatus() {
        return status;
    }

    /**
     * Depends only on code, not status: a SUCCESS_FROM_NET result whose payload carried code 0 is
     * not a success.
     */
    public boolean isSuccess(){
        return 1==code;
    }

    public T getData() {
        return data;
    }

    public LoadResult<T> setData(T data) {
        this.data=data;
        return this;
    }

    public LoadResult<T> setCode(int code) {
        this.code=code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public LoadResult<T> setMessage(String message) {
        this.message=message;
        return this;
    }
    /**
     * For data produced locally: status SUCCESS_LOCAL and code 1, so isSuccess returns true.
     */
    public static <T> LoadResult<T> ofLocal(T result){
       return new LoadResult<T>(LoadStatus.SUCCESS_LOCAL).setCode(1).setData(result);
    }

    /**
     * Reads only the envelope and decodes no data. On malformed input the fields read before the
     * failure are kept: for "[5]" the code stays 5, the message is null and rawJson is the whole
     * input.
     */
    public static <T> LoadResult<T> parseJson(String json){
        String message=null;
        String rawJson=json;
        int code=0;
        LoadResult result;
        try {
            JSONArray array=new JSONArray(json);
            code=array.getInt(0);
            message=array.getString(1);
            if(array.length()>=3){
                rawJson=array.getString(2);
            }
            result=new LoadResult<T>().setMessage(message).setCode(code).setRawJson(rawJson);
        } catch (JSONException e) {
            e.printStackTrace();
            result=new LoadResult<T>().setMessage(message).setCode(code).setRawJson(rawJson);
        }
        return result;
    }
    public static <T> LoadResult<T> parseClass(String json,Class<T> clazz){
        String message=null;
        String rawJson=json;
        int code=0;
        T data=null;
        LoadResult<T> result;
        try {
            JSONArray array=new JSONArray(json);
            code=array.getInt(0);
            message=array.getString(1);
            // With fewer than three entries rawJson keeps the full input, so for "[1,\"ok\"]" the
            // whole array text is what reaches Gson.
            if(array.length()>=3){
                rawJson=array.getString(2);
            }

            // Data is only decoded for code 1. For input "[1]", getString(1) throws first, so the
            // result has code 0 and null data.
            if(code==1){
                data= GsonUtils.fromJson(rawJson,clazz);
            }else {
                return new LoadResult<T>().setMessage(message).setCode(code).setRawJson(rawJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error resets code to 0, so a partly read envelope never counts as a success;
            // any message read before the error is kept.
            code=0;
        }

        return new LoadResult<T>().setData(data).setMessage(message).setCode(code).setRawJson(rawJson);
    }

    /**
     * Same envelope handling as parseClass, but Gson decodes into the type described by the
     * TypeToken, which can be a parameterized type.
     */
    public static <T> LoadResult<T> parseToken(String json,TypeToken<T> typeToken){
        T data = null;
        String message=null;
        int code=0;
        String rawJson=json;
        try {
            JSONArray array=new JSONArray(json);
            code=array.getInt(0);
            message=array.getString(1);
            if(array.length()>=3){
                rawJson=array.getString(2);
            }

            if(code==1){
                data= GsonUtils.fromJson(rawJson,typeToken);
            }else {
                return new LoadResult<T>().setMessage(message).setCode(code).setRawJson(rawJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            code=0;
        }
        // Either branch carries data, message, code and rawJson; data is null unless code is 1.
        return 1==code?new LoadResult<T>().setData(data).setMessage(message).setCode(code).setRawJson(rawJson)
                :new LoadResult<T>().setData(data).setMessage(message).setCode(code).setRawJson(rawJson);

    }

}
