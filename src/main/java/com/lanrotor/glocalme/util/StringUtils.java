/*
 * Formats and parses display strings: dates, times moved from GMT to GMT+8, truncated decimal
 * amounts, semicolon-separated key=value parameters and password strength, plus null-tolerant
 * trimming and comparison. Most methods catch their own exceptions, print them and return the
 * input, null or an empty string instead of throwing.
 */
package com.lanrotor.glocalme.util;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 对日期字符串进行格式化，返回符合要求的日前字符串
	 * eg.2017-04-26
	 * @param content
	 * @return
	 */
	public static String formatDate(String content) {
		try {
			// Parsing ignores trailing text and normalizes the form: "2017-4-6" becomes
			// "2017-04-06" and "2017-04-26 10:00" becomes "2017-04-26"; text that cannot be parsed
			// comes back unchanged.
			Date oldDate = mDateFormat.parse(content);
			content = mDateFormat.format(oldDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * 将GMT＋0的时间转换成GMT+8的时间，返回字符串
	 * @param gmt0Date
	 * @return
	 */
	public static String convertToGMT8DateTime(String gmt0Date) {
		String gmt8DateTime = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = sdf.parse(gmt0Date);
			// Parsed as GMT, then formatted as GMT+8: "2017-04-26 20:00:00" becomes "2017-04-27
			// 04:00:00"; a parse failure leaves "".
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			gmt8DateTime = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gmt8DateTime;
	}
	
	/**
	 * 根据GMT+0的时间返回GMT＋8时间
	 * 
	 * @param gmt0DateString
	 * @return
	 */
	public static String getGMT8DateString(String gmt0DateString) {
		String gmt8DateString = null;
		if (gmt0DateString != null) {
			try {
				gmt8DateString = convertToGMT8DateTime(gmt0DateString);
				// A failed conversion gives "", which splits to one empty element, so "" is
				// returned; only null input gives null.
				String[] separateStr = gmt8DateString.split(" ");
				return separateStr[0];
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return gmt8DateString;
	}
	
	/**
	 * 根据日期时间返回日期yyyy-MM-dd
	 * 
	 * @param dateTimeString
	 * @return
	 */
	public static String getDateString(String dateTimeString) {
		String dateString = null;
		if (dateTimeString != null) {
			try {
				// Text before the first space: "2017-04-26 10:00:00" gives "2017-04-26"; a string
				// with no space is returned whole.
				String[] dateArr = dateTimeString.split(" ");
				dateString = dateArr[0];
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return dateString;
	}
	
	/**
	 * 对数字字符串进行保留小数点的格式化，目前保留2位
	 * @param content
	 * @return
	 */
	public static String processAmountFormat(double content) {
		String result;
		try {
			BigDecimal b = new BigDecimal(String.valueOf(content));
			// ROUND_DOWN truncates toward zero: 3.456 gives "3.45", -3.456 gives "-3.45", 5.0
			// gives "5.00". NaN and infinity cannot become a BigDecimal and fall back to
			// String.valueOf.
			result = b.setScale(2, BigDecimal.ROUND_DOWN).toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = String.valueOf(content);
		}
		return result;
	}
	
	/**
	 * 去掉空指针
	 * @param content
	 * @return
	 */
	public static String filterNull(String content) {
		// The literal text "null" is also treated as missing.
		if (content == null || "null".equals(content)) {
			return "";
		}
		return content;
	}
	
	/**
	 * 对数字字符串进行保留小数点的格式化，目前保留2位
	 * @param content
	 * @return
	 */
	public static String formatVolume(String content) {
		try {
			content = processAmountFormat(Double.valueOf(content));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * 去首尾空格
	 * @param content
	 * @return
	 */
	public static String trim(String content) {
		if (content != null) {
			content = content.trim();
		}
		return content;
	}
	
	/**
	 * 比较两个字符串是否相同
	 * 规则如下：同空则相同，同值则相同，其他返回不同
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean isContextEq(CharSequence str1, CharSequence str2) {
		// Null equals an empty String here, but an empty StringBuilder against null falls through
		// to TextUtils.equals and gives false.
		if (str1 == null && str2 == null) {
			return true;
		} else if ("".equals(str1) && str2 == null) {
			return true;
		} else if ("".equals(str2) && str1 == null) {
			return true;
		} else {
			return TextUtils.equals(str1, str2);
		}
	}
	
	/**
	 * userInfo=key1=value1;key2=value2
	 * 解析出参数
	 * @param content
	 * @return		
	 */
	public static Map<String, String> parseParams(String content) {
		Map<String, String> paramsMap = null;
		try {
			if (content != null) {
				paramsMap = new HashMap<String, String>();
				String[] params = content.split(";");
				for (String param : params) {
					// Only pieces that split into exactly two parts are kept: "a=1;b;c=2=3;d="
					// gives {a=1}, since "d=" splits to one part; a repeated key keeps its last
					// value.
					String[] keyAndValue = param.split("=");
					if (keyAndValue != null && keyAndValue.length == 2) {
						paramsMap.put(keyAndValue[0], keyAndValue[1]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			paramsMap = null;
		}
		return paramsMap;
	}
    //判断密码的复杂度
	public static int isPassword(String Password) {
		int is = 0;
		Pattern p1 = Pattern.compile("[a-zA-Z]+");      //字母
		Pattern p2 = Pattern.compile("[0-9]+");		  //数字
		Pattern p3 = Pattern.compile("[^a-zA-Z0-9]+");//特殊字符
		Matcher m1 = p1.matcher(Password);
		Matcher m2 = p2.matcher(Password);
		Matcher m3 = p3.matcher(Password);
		
		// Counts the classes present at least once, from 0 to 3: "abc123" scores 2 and "abc123!"
		// scores 3; spaces and non-ASCII letters count as special characters.
		boolean re1=  m1.find();
		boolean re2 = m2.find();
		boolean re3 = m3.find();
		
		if(re1){
			is++;
			Log.d("isPassword","密码强度1:"+is);
		}
		if(re2){
			is++;
			Log.d("isPassword","密码强度2:"+is);
		}
		if(re3){
			is++;
			Log.d("isPassword","密码强度3:"+is);
		}  
		Log.d("isPassword","密码强度4:"+is);
		return is;
		
	}
	/* Delete specified string of side
	 * @sparam stream:String to be processed
	 *         trimstr:Deletes the string
	 * @return Deletes the post string  
	 */
	public static String sideTrim(String stream, String trimstr) {
		// null or empty string
		if (stream == null || stream.length() == 0 || trimstr == null
				|| trimstr.length() == 0) {
			return stream;
		}
		// determine whether there
		Pattern pattern = Pattern.compile("[" + trimstr + "]*+",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(stream);

		// delete prefix specified characters

		if (matcher.lookingAt()) {

			int epos = matcher.end();
			// Only the leading run is removed: sideTrim("xXyabcx", "xy") gives "abcx".
			stream = stream.substring(epos);

		}

		return stream;
	}

    public static String toNDecimal(double value, int n) {

    	// ROUND_FLOOR rounds toward negative infinity and the double round trip drops trailing
    	// zeros: (-1.234, 2) gives "-1.24", and (3.0, 2) gives "3.0".
    	return String.valueOf(new BigDecimal(String.valueOf(value)).setScale(n, BigDecimal.ROUND_FLOOR).doubleValue());
    }

}
