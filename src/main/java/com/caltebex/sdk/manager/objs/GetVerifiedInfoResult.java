/*
 * Holds the outcome of a verified-info request (code, age, message and extra JSON) and turns
 * itself into JSON through JsonUtil. Factory methods fix the codes: 0 with an age on success, 1
 * and 2 for the two failure kinds, and 9 with an empty message when there is no verified info.
 */
package com.caltebex.sdk.manager.objs;

import com.caltebex.sdk.manager.utils.JsonUtil;

import org.json.JSONObject;

public class GetVerifiedInfoResult {
    /**
     * Neither constructor sets these fields; they change only through setToken and setUserId.
     */
    @Deprecated
    private String token;
    @Deprecated
    private String userId;

    private int code;        //结果码，0 表示成功，其他表示失败
    private String age;
    private String message;    //登录消息
    private JSONObject extraInfo;

    public GetVerifiedInfoResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
    /**
     * This constructor always sets message to an empty string, so getSuccess yields code 0, the
     * given age and an empty message.
     */
    public GetVerifiedInfoResult(int code, String userId, String age) {
        this.code = code;
        this.age = age;

        this.message = "";
    }
    public static GetVerifiedInfoResult getSuccess(String age)
    {
        return new GetVerifiedInfoResult(0, "登录成功",age);
    }
    public static GetVerifiedInfoResult getFailureAndResume()
    {
        return new GetVerifiedInfoResult(1, "登录失败");
    }
    public static GetVerifiedInfoResult getFailureAndStop()
    {
        return new GetVerifiedInfoResult(2, "登录失败");
    }

    public static GetVerifiedInfoResult getNoVerifiedInfoResult() {
        return new GetVerifiedInfoResult(9, "");
    }

    public JSONObject toJSONObject(){
        return JsonUtil.ObjToJo(this);
    }

    public String toJOString() {
        return this.toJSONObject().toString();
    }

    public String getToken() {  return token;   }
    public void setToken(String token)  {   this.token = token; }

    public String getUserId() {   return userId;  }
    public void setUserId(String userId) {   this.userId = userId;   }

    public int getCode() {    return code; }
    public String getAge() {    return age; }
    public void setCode(int code) {   this.code = code;   }

    public String getMessage() {  return message;  }
    public void setMessage(String message) {   this.message = message;  }

    public JSONObject getExtraInfo() {  return extraInfo; }
    public void setExtraInfo(JSONObject extraInfo) {    this.extraInfo = extraInfo; }
}
