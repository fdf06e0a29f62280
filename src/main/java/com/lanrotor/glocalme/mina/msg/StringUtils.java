/*
 * String helpers for amount formatting, null-tolerant trimming and comparison, and splitting
 * key=value parameter lists.
 */
package com.lanrotor.glocalme.mina.msg;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {
    /**
     * The pattern "0.00" keeps two decimals and at least one integer digit: 3.14159 becomes "3.14"
     * and 0.5 becomes "0.50".
     */
    private static DecimalFormat mNumFormat = new DecimalFormat("0.00");

    public static String processAmountFormat(double content) {
        return mNumFormat.format(content);
    }

    public static String formatVolume(String content){
        try{
            // A null or non-numeric input throws inside the try, so the original string is
            // returned unchanged.
            content = processAmountFormat(Double.valueOf(content));
        }catch(Exception e){
            e.printStackTrace();
        }
        return content;
    }

    public static String trim(String content) {
        String result = content;
        if (null != result) {
            result = result.trim();
        }
        return result;
    }

    /**
     * 如果两个空字符串，返回相等
     */
    public static boolean isContextEq(CharSequence str1, CharSequence str2) {
        // Treats null and "" as equal in either order. All other pairs go through
        // TextUtils.equals.
        return (null == str1 && null == str2) || ("".equals(str1) && null == str2) || ("".equals(str2) && null == str1) || TextUtils.equals(str1, str2);
    }

    /**
     * 解析参数
     */
    public static Map<String, String> parseParams(String content) {
        return parseParams(content, ";");
    }

    public static Map<String, String> parseParams(String content, String delimiter) {
        Map<String, String> map = null;
        // Returns null for null content; otherwise it returns a map, which may be empty.
        if (null != content) {
            try {
                map = new HashMap<String, String>();
                // The delimiter is used as a regular expression, because split takes one.
                String[] ss = content.split(delimiter);
                for (String string : ss) {
                    String[] split = string.split("=");
                    // Keeps only parts that split into exactly two pieces. For example,
                    // "a=1;b;c=2=3" gives {a=1}, "a=" is dropped because split discards the
                    // trailing empty piece, and a repeated key keeps its last value.
                    if (null != split && split.length == 2) {
                        map.put(split[0], split[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                map = null;
            }
        }
        return map;
    }

}
