/*
 * Hashes the bytes with MD5 and returns the 16-byte digest as 32 lower-case hex characters.
 */
package com.welranex.app.util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of bytes as lower-case hex.
 */
public class Md5Encoder {

    public static String encode(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it to two digits, so -1
                // prints ff and 10 prints 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
