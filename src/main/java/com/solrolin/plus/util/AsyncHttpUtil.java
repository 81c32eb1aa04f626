package com.solrolin.plus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.HttpCallBack;

/**
 * The one HTTP client of the app, a network check and the user-info request.
 */
public class AsyncHttpUtil {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * True when there is a connected network; otherwise shows a toast and returns false.
     */
    public static boolean getNewword(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        ToastUtils.showToast(context, "网络连接不可用，请检查网络");
        return false;
    }

    public static AsyncHttpClient getintacehttps() {
        return client;
    }

    /**
     * Asks for the stored user's details with the stored id and login token.
     */
    public static void queryUserInfo(HttpCallBack<?> callBack) {
        RequestParams params = new RequestParams();
        params.put("userId", SpUtils.getParam("id", ""));
        params.put("loginToken", SpUtils.getParam("loginToken", ""));
        client.get(Urls.USER_INFO, params, callBack);
    }
}
