/*
 * Forwards to Crypto's uppercase hex encoding.
 */
package com.teltavik.rtd.util;

public class HexUtil {
    public static String toHex(byte[] bytes) {
        return Crypto.bytesToHex(bytes);
    }
}
