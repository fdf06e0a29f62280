/*
 * Reads the resultStatus value out of the SDK's answer text.
 */
package com.lanrotor.glocalme.activity.pay.alipay;

/**
 * The Alipay SDK's pay answer, e.g. "resultStatus={9000};memo={...};result={...}".
 */
public class Result {
	private String resultStatus;

	public Result(String content) {
		resultStatus = getValue(content, "resultStatus");
	}

	private static String getValue(String content, String key) {
		if (content == null) {
			return null;
		}
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// The value ends at the first } after the opening brace: "resultStatus={abc};memo={}"
		// gives "abc". A null answer, a missing key or no closing brace gives null.
		int end = content.indexOf("}", start);
		if (end < 0) {
			return null;
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
