/*
 * Maps, by reflection, between an object's own declared fields and a flat JSON object keyed by
 * field name. ObjToJo reads every non-static field into JSON. JsToObj builds an instance through
 * its no-argument constructor and sets only the fields whose names the JSON contains, and only for
 * a fixed set of types.
 */
package com.caltebex.sdk.manager.utils;

import com.caltebex.sdk.manager.core.SDKLogger;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtil {
    // The object's own non-static fields, by name; a null field is left out.
    public static JSONObject ObjToJo(Object obj) {
        JSONObject jo = new JSONObject();
        // getDeclaredFields skips inherited fields, so only the class's own fields appear.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                jo.put(field.getName(), field.get(obj));
            } catch (Exception e) {
                // A field that cannot be read is logged and skipped, and the remaining fields
                // still go in.
                SDKLogger.i("ObjToJo " + field.getName() + ": " + e);
            }
        }
        return jo;
    }

    // A new instance of cls with the fields that the JSON names; null when js is not such JSON.
    public static Object JsToObj(Class<?> cls, String js) {
        try {
            JSONObject jo = new JSONObject(js);
            // Field initialisers run here, so a field the JSON omits keeps its initial value; for
            // example PayParam's extraInfo stays an empty JSONObject.
            Object obj = cls.getDeclaredConstructor().newInstance();
            for (Field field : cls.getDeclaredFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || !jo.has(name)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == int.class) {
                    // org.json converts values where it can: {"dataType":"3"} sets 3, while a
                    // value it cannot convert throws, and the whole call then returns null.
                    field.setInt(obj, jo.getInt(name));
                } else if (type == long.class) {
                    field.setLong(obj, jo.getLong(name));
                } else if (type == boolean.class) {
                    field.setBoolean(obj, jo.getBoolean(name));
                } else if (type == double.class) {
                    field.setDouble(obj, jo.getDouble(name));
                } else if (type == String.class) {
                    field.set(obj, jo.getString(name));
                } else if (type == JSONObject.class) {
                    field.set(obj, jo.getJSONObject(name));
                }
            }
            // Fields of any other type are left at their initial values.
            return obj;
        } catch (Exception e) {
            SDKLogger.i("JsToObj " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }
}
