/*
 * Stand-in for Tencent's captcha SDK (a human-check web service), which cannot be had here: the
 * listener that hears the check's answer, {"ret":0} when passed.
 */
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
