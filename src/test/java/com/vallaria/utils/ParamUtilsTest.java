/*
 * Pins ParamUtils.createSign for maps, JSON objects and JSON arrays. Each case expects the MD5 of
 * key=value pairs joined in iteration order with the key appended, and null or empty values are
 * left out.
 */
package com.vallaria.utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamUtilsTest {

    @Test
    public void mapSignSkipsNullAndEmptyValuesInKeyOrder() {
        // TreeMap iterates its keys sorted, so the expected signing order is appid, nonce, total.
        Map<String, Object> params = new TreeMap<>();
        params.put("total", 12);
        params.put("nonce", "abc");
        params.put("body", "");
        params.put("memo", null);
        params.put("appid", 100);
        // md5 of "appid=100nonce=abctotal=12K"
        assertEquals("637bb5aa603dbc24a5c19f337330032d", ParamUtils.createSign(params, "K"));
    }

    @Test
    public void jsonObjectSignSkipsEmptyValuesInInsertionOrder() throws Exception {
        // JSONObject keeps insertion order here, so nonce is signed before appid.
        JSONObject params = new JSONObject().put("nonce", "abc").put("body", "").put("appid", 100);
        // md5 of "nonce=abcappid=100K"
        assertEquals("f85bd8a91ce1e9713de6c08929d7485b", ParamUtils.createSign(params, "K"));
    }

    @Test
    public void jsonArraySignIndexesEachObjectAndEmptyArrayGivesEmpty() throws Exception {
        // Array elements are keyed by their index, and each value is the object's JSON text.
        JSONArray params = new JSONArray().put(new JSONObject().put("a", 1)).put(new JSONObject().put("b", "x"));
        // md5 of "0={\"a\":1}1={\"b\":\"x\"}K"
        assertEquals("930a79b1118183ace95dac386d57c534", ParamUtils.createSign(params, "K"));
        // An empty array gives an empty string, not the hash of the key alone.
        assertEquals("", ParamUtils.createSign(new JSONArray(), "K"));
    }
}
