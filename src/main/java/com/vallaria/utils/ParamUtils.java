/*
 * Builds MD5 signatures for request parameters held in a Map, a JSONObject or a JSONArray. Each
 * overload joins key=value pairs with no separator, in the container's own iteration order. It
 * then appends the secret key and hashes the result with MD5Util.MD5.
 */
package com.vallaria.utils;

import android.text.TextUtils;

import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MD5Util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamUtils {

    public static String createSign(Map<String,Object> paramMap,String key){
        StringBuffer sb = new StringBuffer();
        // Order follows the map's iteration, so the same entries can sign differently in different
        // map types. Null values and empty strings are skipped, but 0 is kept; {a=1, b=""} with
        // key K hashes "a=1K".
        for(String k : paramMap.keySet()){
            if(paramMap.get(k) == null || (paramMap.get(k) instanceof String && TextUtils.isEmpty(String.valueOf(paramMap.get(k))))){
                continue;
            }
            sb.append(k+"="+ paramMap.get(k));
        }
        // Logging happens before the key is appended, so the secret is not in the log.
        LogUtil.i("签名原始串：" + sb.toString());
        sb.append(key);
        return MD5Util.MD5(sb.toString());
    }

    public static String createSign(final JSONObject jsonObject,String key){
        StringBuffer sb = new StringBuffer();
        for(Iterator<String> iterator = jsonObject.keys();iterator.hasNext();){
            String k = iterator.next();
            // opt returns null only for missing keys; JSONObject.NULL is not null and is appended
            // as "null".
            if(jsonObject.opt(k) == null || (jsonObject.opt(k) instanceof String && TextUtils.isEmpty(jsonObject.optString(k)))){
                continue;
            }
            sb.append(k+"="+ jsonObject.opt(k));
        }
        LogUtil.i("签名原始串：" + sb.toString());
        sb.append(key);
        return MD5Util.MD5(sb.toString());
    }

    public static String createSign(JSONArray jsonArray,String key){
        int len = jsonArray.length();
        if(len > 0){
            StringBuffer sb = new StringBuffer();
            // The index replaces the key, so element 0 {"a":1} adds 0={"a":1}. A non-object
            // element leaves jsonObject null and adds 0=null.
            for(int i=0;i<len;i++){
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sb.append(i + "=" + jsonObject);
            }
            LogUtil.i("签名原始串：" + sb.toString());
            sb.append(key);
            return MD5Util.MD5(sb.toString());
        }
        // An empty array gives an empty string, not a hash of the key alone.
        return "";
    }

}
