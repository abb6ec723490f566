/*
 * Carries a payment request from the engine, an orderNo and an extraInfo object, and can turn it
 * back into JSON.
 */
package com.caltebex.sdk.manager.objs;

import com.caltebex.sdk.manager.utils.JsonUtil;

import org.json.JSONObject;

public class PayParam {
    private String orderNo;
    private JSONObject extraInfo = new JSONObject();

    public static PayParam valueOf(String jo) {
        Object obj = JsonUtil.JsToObj(PayParam.class, jo);
        // Text that does not parse gives an instance with a null orderNo and an empty extraInfo
        // instead of null.
        if (obj == null)
            return new PayParam();

        return (PayParam)obj;
    }

    public String toJOString() {
        // A null orderNo is left out of the result.
        return JsonUtil.ObjToJo(this).toString();
    }

    public String getOrderNo() {    return orderNo; }

    public JSONObject getExtraInfo() {  return extraInfo;   }
}
