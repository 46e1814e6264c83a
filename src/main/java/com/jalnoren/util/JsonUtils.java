/*
 * Builds a JSON object string from a string map by quoting each key and value with
 * JSONObject.quote and joining them with commas. It also checks whether text starts with a
 * parseable JSON value using JSONTokener. The two static methods share no state.
 */
package com.jalnoren.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description: JSON帮助类
 */
public class JsonUtils {

    //将HashMap转化成Json字符串
    public static String toJsonString(HashMap<String, String> map){
        String json = "{";
        for (Map.Entry entry : map.entrySet()) {
            json += JSONObject.quote("" + entry.getKey()) + ":";
            json += JSONObject.quote("" + entry.getValue()) + ",";
        }
        // 去掉末尾逗号（空表时没有逗号）
        int end = json.lastIndexOf(",");
        if (end >= 0) {
            json = json.substring(0, end);
        }
        json += "}";
        return json;
    }

    //判断是否是Json格式
    public static boolean isValidJson(String message){
        boolean isOk = false;
        JSONTokener jsonParser = new JSONTokener(message);
        try {
            // Only the first value is read, and any text after it is not checked, so a valid
            // prefix is enough for true.
            jsonParser.nextValue();
            isOk = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isOk;
    }

}
