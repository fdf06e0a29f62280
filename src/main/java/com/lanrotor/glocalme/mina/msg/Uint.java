/*
 * Converts a decimal string holding an unsigned 32-bit value into its 4 big-endian bytes, by first
 * shifting it into the signed int range.
 */
package com.lanrotor.glocalme.mina.msg;

import java.math.BigInteger;

public class Uint {
    private static BigInteger MinValue = new BigInteger("0");
    private static BigInteger MaxValue;

    private BigInteger ThisValue = null;
    private BigInteger MinInt = new BigInteger(Integer.toString(Integer.MIN_VALUE));

    public Uint(String Value) {
        ThisValue = new BigInteger(Value);
    }

    public byte[] GetBytes() {
        byte[] btTemp;
        MaxValue = new BigInteger("4294967296");

        // Values above Integer.MAX_VALUE are shifted down by 2^32. For example, "4294967295"
        // becomes -1 and yields FF FF FF FF. This updates ThisValue, so getstring returns the
        // shifted value afterwards.
        if (ThisValue.compareTo(new BigInteger(Integer.toString(Integer.MAX_VALUE))) > 0) {
            MaxValue = MaxValue.divide(new BigInteger("-1"));
            ThisValue = ThisValue.add(MaxValue);
        }

        String TempString = getstring();

        // A value still outside the int range after the shift makes parseInt throw
        // NumberFormatException. Examples are 8589934592 or anything below Integer.MIN_VALUE.
        int b = Integer.parseInt(TempString);
        btTemp = shorttobytes(b);

        return btTemp;
    }

    public String getstring() {
        return ThisValue.toString();
    }

    private byte[] Reverse(byte[] b) {
        byte[] temp = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            temp[i] = b[b.length - 1 - i];
        }

        return temp;
    }
    private byte[] shorttobytes(int n) {
        byte intBytes[] = new byte[4];
        // Fills the array lowest byte first, and Reverse then flips it to big-endian order; for
        // example, 258 gives 00 00 01 02.
        intBytes[3] = (byte) (n >> 24 & 0xff);
        intBytes[2] = (byte) (n >> 16 & 0xff);
        intBytes[1] = (byte) (n >> 8 & 0xff);
        intBytes[0] = (byte) (n & 0xff);
        return Reverse(intBytes);
    }

}
