/*
 * Parses a string into an org.json object or array. Null input returns null, and any parse
 * exception is printed and also returns null, so callers must check for null.
 */
package com.lanrotor.glocalme;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {

	public static JSONObject toObject(String val) {
		JSONObject retValue = null;

		if (val != null) {
			try {
				retValue = new JSONObject(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retValue;
	}

	public static JSONArray toArray(String val) {
		JSONArray retValue = null;

		if (val != null) {
			try {
				retValue = new JSONArray(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retValue;
	}
}
