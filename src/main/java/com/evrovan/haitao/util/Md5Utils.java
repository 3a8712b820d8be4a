/*
 * Computes MD5 digests of strings and renders them as uppercase hex. md5 encodes the text in the
 * given charset (UTF-8 by default) and md5Bytes hashes it. bytesToHex then turns the 16 bytes into
 * 32 characters; null text or any failure yields null bytes and so an empty string.
 */
package com.evrovan.haitao.util;

import java.security.MessageDigest;

public class Md5Utils {
    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5(String text) {
        return md5(text, "utf-8");
    }

    public static String md5(String text, String charset) {
        byte[] bytes = md5Bytes(text, charset);
        if (bytes != null)
            return bytesToHex(bytes);
        else
            return "";
    }

    public static byte[] md5Bytes(String text, String charset) {
        byte[] bytes = null;
        if (text != null) {
            try {
                // Any exception here, such as an unknown charset name, is swallowed and leaves
                // bytes null.
                byte[] textBytes = text.getBytes(charset);
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(textBytes);
                bytes = md.digest();
            } catch (Exception e) {
            }
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return "";
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            byte value = bytes[i];
            // Shifting a byte promotes it to int with sign extension, so the mask is needed: 0xFF
            // (-1) >>> 4 is 0x0FFFFFFF, which masks to 15, giving "FF".
            chars[i * 2] = HEX_DIGITS[(value >>> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(chars);
    }
}
