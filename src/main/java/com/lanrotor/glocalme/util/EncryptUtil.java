/*
 * Produces lowercase hex MD5 digests of a string's UTF-8 bytes or of a byte array. The repeated
 * variants hash the 32-character hex text of the previous round, not its raw digest bytes.
 * encodeHex is the shared step that turns each 16-byte digest into that text.
 */
package com.lanrotor.glocalme.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {
    public static String getMD5(String data) {
        MessageDigest md5digest = null;
        try {
            md5digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            md5digest.update(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rethrown as an unchecked RuntimeException that
            // keeps only the message.
            throw new RuntimeException(e.getMessage());
        }

        return encodeHex(md5digest.digest());
    }
    
    public static String getMD5(byte[] data) {
        MessageDigest md5digest = null;
        try {
            md5digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md5digest.update(data);
        return encodeHex(md5digest.digest());
    }

    private static String encodeHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Values below 0x10 get a leading zero, so every byte takes exactly two digits. For
            // example, 0x0a becomes "0a", not "a", and the result is always 32 characters.
            if (((int) bytes[i] & 0xff) < 0x10) {
                hex.append("0");
            }
            // Masking with 0xff maps signed bytes to 0..255, so -1 becomes "ff" rather than a
            // negative number.
            hex.append(Integer.toString((int) bytes[i] & 0xff, 0x10));
        }
        return hex.toString();
    }

    /**
     * 字符串转MD5,并三次摘要
     * 
     * @param data
     * @return
     */
    public static String getMD5Bythreetime(String data) {
        // Three rounds: each inner result is hex text that becomes the next round's UTF-8 input.
        return getMD5(getMD5(getMD5(data)));
    }

    /**
     * 字符串转MD5,并两次摘要
     * 
     * @param data
     * @return
     */
    public static String getMD5ByTwotime(String data) {
        return getMD5(getMD5(data));
    }
    
    /**
     * Prints the three-round digest of "123" to standard output.
     */
    public static void main(String args[]) {
        System.out.println(getMD5Bythreetime("123"));
    }
}
