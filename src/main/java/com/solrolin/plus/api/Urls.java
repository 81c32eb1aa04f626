/*
 * Builds every endpoint as one constant string by appending a fixed path to HOST. All of them are
 * static finals computed once when the class loads, so changing the system property after that
 * does not move any endpoint.
 */
package com.solrolin.plus.api;

/**
 * Server addresses. The host is the system property "solrolin.host" (default 127.0.0.1, port 80).
 */
public class Urls {
    public static final String HOST = "http://" + System.getProperty("solrolin.host", "127.0.0.1");

    public static final String LOGIN = HOST + "/api/login";
    public static final String LOGIN_IV = HOST + "/api/login/captcha";
    public static final String UPDATE_USERINFO = HOST + "/api/user/update";
    public static final String GETIDENCODE = HOST + "/api/idencode";
    public static final String REGISTER = HOST + "/api/register";
    public static final String RETRIEVE = HOST + "/api/retrieve";
    public static final String COMINGROOMLIST = HOST + "/api/room/coming";
    public static final String ROOMLIST = HOST + "/api/room/list";
    public static final String USER_INFO = HOST + "/api/user/info";
}
