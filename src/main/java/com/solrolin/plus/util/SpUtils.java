/*
 * Keeps one static SharedPreferences handle that init sets, and every other method uses it, so
 * init must run before any of them. setParam picks the typed put by the value's runtime class,
 * while getParam picks the typed get by the default's class. A key must therefore be read with a
 * default of the same type it was written with. The named helpers store the login flag and the
 * user's profile under fixed keys.
 */
package com.solrolin.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrolin.plus.model.UserBean;

/**
 * Static access to the app's preferences file "solrolin_plus". init is called by BaseActivity.
 * Values are stored and read by the type of the value or of the default.
 */
public class SpUtils {
    private static final String FILE_NAME = "solrolin_plus";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text, so a Double 1.5 becomes "1.5" and
            // must be read back with a String default.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object getParam(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default that is none of the four types, null included, reads the key as a string.
        return sp.getString(key, (String) defaultObject);
    }

    public static void setStudentNo(String studentNo) {
        setParam("studentNo", studentNo);
    }

    public static void setLoginToken(String loginToken) {
        setParam("loginToken", loginToken);
    }

    /**
     * Each field is a separate apply on its own editor, so the six keys are written one after
     * another, not as one batch.
     */
    public static void setUserData(UserBean bean) {
        setParam("cellphone", bean.getCellphone());
        setParam("userName", bean.getUserName());
        setParam("sex", bean.getSex());
        setParam("age", bean.getAge());
        setParam("birth", bean.getBirth());
        setParam("imgUrl", bean.getImgUrl());
    }

    public static void SetLogin(boolean isLogin) {
        setParam("isLogin", isLogin);
    }

    public static String getmobile() {
        return (String) getParam("cellphone", "");
    }
}
