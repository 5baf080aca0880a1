/*
 * Static helpers that convert between strings, hex text, integers and byte arrays, plus a shared
 * timestamp formatter. Integer conversions are little-endian, so byte 0 holds the lowest 8 bits.
 * Several helpers return null or zero on bad input instead of throwing.
 */
package app.event.codec;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ByteUtils {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final char[] CONSTANT_BASE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] CONSTANT_BASE2 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz`~!@#$%^&*()_+-=[]{}\\|;:'\",.<>/?".toCharArray();
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss", Locale.getDefault());

    /**
     * Returns null rather than an empty array when the input is null or empty.
     */
    public static byte[] toUtf8Bytes(String s) {
        if (s != null && s.length() != 0) {
            Charset utf8 = Charset.forName("UTF-8");

            return s.getBytes(utf8);
        }
        else return null;
    }

    public static String toHex(byte[] array) {
        if (array != null && array.length != 0) {
            char[] hex = new char[array.length << 1];

            for(int i = 0; i < array.length; ++i) {
                // Masking with 255 stops negative bytes from sign-extending; byte 0xAF becomes
                // 175, which gives "A" from 175 >>> 4 = 10 and "F" from 175 & 15 = 15.
                int b = array[i] & 255;
                hex[i << 1] = HEX_DIGITS[b >>> 4];
                hex[(i << 1) + 1] = HEX_DIGITS[b & 15];
            }

            return new String(hex);
        } else {
            return "";
        }
    }

    public static String toUtf8String(byte[] array) {
        return array != null && array.length >= 1 ? new String(array, Charset.forName("UTF-8")) : null;
    }

    /**
     * Reads up to four bytes little-endian; for example {0x34, 0x12} with offset 0 and length 2
     * gives 0x1234. Bad arguments return 0, which looks the same as an encoded zero, and length 4
     * with a top byte of 0x80 or more gives a negative int.
     */
    public static int readInt(byte[] array, int offset, int length) {
        if (array != null && offset >= 0 && offset + length <= array.length && length >= 1 && length <= 4) {
            int result = 0;

            for(int i = 0; i < length; ++i) {
                result |= (array[offset + i] & 255) << (i << 3);
            }

            return result;
        } else {
            return 0;
        }
    }

    public static long readLong(byte[] array, int offset, int length) {
        long result = 0L;
        if (array != null && offset >= 0 && offset + length <= array.length && length >= 1 && length <= 8) {
            for(int i = 0; i < length; ++i) {
                result |= (long)(array[offset + i] & 255) << (i << 3);
            }

            return result;
        } else {
            return 0L;
        }
    }

    public static byte[] concat(byte[] array1, byte[] array2) {
        // When one side is null, the other array itself is returned and not a copy.
        if (array1 == null && array2 == null) {
            return null;
        }
        else if (array1 != null && array2 == null) {
            return array1;
        }
        else if (array1 == null && array2 != null) {
            return array2;
        }
        else {
            byte[] result = new byte[array1.length + array2.length];
            System.arraycopy(array1, 0, result, 0, array1.length);
            System.arraycopy(array2, 0, result, array1.length, array2.length);

            return result;
        }
    }

    public static byte[] fromHex(String hexString) {
        if (hexString != null && hexString.length() >= 2) {
            // Spaces are removed after the length check, and an odd leftover digit is dropped; "0A
            // FF" becomes {0x0A, 0xFF}.
            String h = hexString.replace(" ", "");
            int len = h.length();
            byte[] data = new byte[len / 2];

            for(int i = 0; i + 1 < len; i += 2) {
                data[i / 2] = (byte)((Character.digit(h.charAt(i), 16) << 4) + Character.digit(h.charAt(i + 1), 16));
            }

            return data;
        } else {
            return null;
        }
    }

    /**
     * Keeps only the low length bytes; 0x1234 with length 2 gives {0x34, 0x12}, and any length
     * outside 1 to 4 gives null.
     */
    public static byte[] intToBytes(int value, int length) {
        if (length < 1 || length > 4) {
            return null;
        }
        byte[] bytes = new byte[length];

        for(int i = 0; i < length; ++i) {
            bytes[i] = (byte)(value >> (i << 3) & 255);
        }

        return bytes;
    }

    public static byte[] longToBytes(long value) {
        int length = 8;
        byte[] bytes = new byte[length];

        for(int i = 0; i < length; ++i) {
            bytes[i] = (byte)((int)(value >> (i << 3) & 255L));
        }

        return bytes;
    }

    /**
     * Uses the Calendar default time zone and the yyyy/MM/dd/HH:mm:ss pattern.
     */
    public static String formatTimestamp(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        return DATE_FORMAT.format(c.getTime());
    }
}
