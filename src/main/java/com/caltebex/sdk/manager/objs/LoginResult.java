/*
 * Carries a login outcome (code, message, token, user id and extra JSON) and converts to and from
 * JSON through JsonUtil. Factory methods fix the codes: 0 for success, 1 for failure, 2 for cancel
 * and 1254 for the stop-login failure.
 */
package com.caltebex.sdk.manager.objs;

import com.caltebex.sdk.manager.utils.JsonUtil;

import org.json.JSONObject;

public class LoginResult {
    private String token;
    private String userId;
    /**
     * These defaults of 9 and an empty message apply to the no-arg constructor and to valueOf when
     * parsing yields null.
     */
    private int code = 9;        //结果码，0 表示成功，其他表示失败
    private String message = ""; //登录消息
    private JSONObject extraInfo;

    public LoginResult(int code, String message) {
        this(code);
        this.message = message;
    }

    public LoginResult(int code) {
        this();
        this.code = code;
    }

    public LoginResult() {

    }

    public static LoginResult getSuccess() {
        return new LoginResult(0, "登录成功");
    }
    public static LoginResult getFailure() {
        return new LoginResult(1, "登录失败");
    }
    /**
     * The passed code only appears inside the message text and the result code is always 1; for
     * example, code 401 with message "expired" gives code 1 and a message ending in
     * "expired(401)".
     */
    public static LoginResult getFailure(int code, String message) {
        return new LoginResult(1, "登录失败，错误信息：" + message + "(" + code + ")");
    }
    public static LoginResult getFailureAndStopLogin(int code, String message) {
        return new LoginResult(1254, "登录失败，错误信息：" + message + "(" + code + ")");
    }
    public static LoginResult getCancel() {
        return new LoginResult(2, "登录取消");
    }

    /**
     * A null from JsToObj becomes a default LoginResult with code 9, so valueOf never returns
     * null; the cast relies on JsToObj returning a LoginResult when given this class.
     */
    public static LoginResult valueOf(String jo) {
        Object obj = JsonUtil.JsToObj(LoginResult.class, jo);
        if (obj == null)
            return new LoginResult();

        return (LoginResult)obj;
    }

    public JSONObject toJSONObject() {
        return JsonUtil.ObjToJo(this);
    }

    public String toJOString() {
        return this.toJSONObject().toString();
    }

    public String getToken() {  return token;   }
    public void setToken(String token) {  this.token = token;  }

    public String getUserId() {     return userId;  }
    public void setUserId(String userId) {  this.userId = userId; }

    public int getCode() {  return code;    }
    public void setCode(int code) { this.code = code;   }

    public String getMessage() {    return message; }
    public void setMessage(String message) {    this.message = message; }

    public JSONObject getExtraInfo() {  return extraInfo;   }
    public void setExtraInfo(JSONObject extraInfo) {    this.extraInfo = extraInfo; }
}
