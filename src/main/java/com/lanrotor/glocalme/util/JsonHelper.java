/*
 * Wraps fastjson's JSON static methods so that a failure while serializing or parsing is printed
 * and turned into a null return instead of an exception. Callers must therefore check every result
 * for null; handleException is the one member that rethrows.
 */
package com.lanrotor.glocalme.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JsonHelper {
	public static String toJSONString(Object object) {
		String str = null;
		try {
			str = JSON.toJSONString(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static Object toJSON(Object object) {
		Object str = null;
		try {
			str = JSON.toJSON(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static <T> List<T> parseList(String jsonListStr, Class<T> clazz) {
		List<T> list = null;
		try {
			// Any parse failure yields null, not an empty list.
			list = JSON.parseArray(jsonListStr, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static JSONArray parseArray(String json) {
		JSONArray jsonArr = null;
		try {
			jsonArr = JSON.parseArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArr;
	}

	public static Object parse(String json) {
		Object object = null;
		try {
			object = JSON.parse(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public static <T> T parseObject(String json, Class<T> clazz) {
		T t = null;
		try {
			t = JSON.parseObject(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static JSONObject parseObject(String json) {
		JSONObject jsonObj = null;
		try {
			jsonObj = JSON.parseObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Rethrows as an unchecked RuntimeException carrying only the message text, so the original
	 * exception is not attached as its cause.
	 */
	public static void handleException(Throwable e) {
		e.printStackTrace();
		throw new RuntimeException(e.getMessage());
	}

}
