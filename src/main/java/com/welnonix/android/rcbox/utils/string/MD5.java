/*
 * Hashes a string's UTF-8 bytes with MD5 and hex-encodes the digest, two lowercase characters per
 * byte. A null value throws NullPointerException from getBytes.
 */
package com.welnonix.android.rcbox.utils.string;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * Maps a 4-bit value 0 to 15 to its lowercase hex character.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String getStringMD5(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(value.getBytes("UTF-8"));
            // MD5 gives 16 bytes, so the result always has 32 characters.
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The shift sign-extends negative bytes, and the mask keeps only the high nibble:
                // byte 0xAB gives 10 ('a') here and 11 ('b') below.
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都必须提供 MD5
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            // 每个 Java 平台都必须支持 UTF-8
            throw new IllegalStateException(e);
        }
    }
}
