package com.solrolin.plus.base;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.solrolin.plus.util.JSONUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * Response handler that parses the body with fastjson into the type argument the caller gives,
 * e.g. {@code new HttpCallBack<RoomObjectBean<UserBean>>() {...}}. On the failure path a body
 * that is not JSON gives null.
 */
public abstract class HttpCallBack<T> extends BaseJsonHttpResponseHandler<T> {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
        Log.e("HttpCallBack", "onFailure: " + statusCode + " " + rawJsonData, throwable);
    }

    @Override
    protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        if (isFailure && !JSONUtil.isJson(rawJsonData)) {
            return null;
        }
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return JSON.parseObject(rawJsonData, type);
    }
}
