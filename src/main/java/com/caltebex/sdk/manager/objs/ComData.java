/*
 * Carries one report from the engine, a numeric dataType and a content object, filled from JSON by
 * JsonUtil.JsToObj.
 */
package com.caltebex.sdk.manager.objs;

import com.caltebex.sdk.manager.utils.JsonUtil;

import org.json.JSONObject;

public class ComData {
    private int dataType;
    private JSONObject content = new JSONObject();

    public static ComData valueOf(String jo) {
        Object obj = JsonUtil.JsToObj(ComData.class, jo);
        // Text that does not parse gives an empty ComData, with dataType 0 and content {}, so
        // callers never get null.
        if (obj == null)
            return new ComData();

        return (ComData)obj;
    }

    public int getDataType() {  return dataType;    }

    public JSONObject getContent() {    return content; }
}
