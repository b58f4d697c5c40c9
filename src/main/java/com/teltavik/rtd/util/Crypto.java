/*
 * Encrypts and decrypts with AES in ECB mode without padding, building and reading the frame by
 * hand, and converts bytes to and from uppercase hex. encrypt lays out the frame and passes it to
 * run, which wraps the Cipher call. decrypt gets the frame back through decryptBytes and decodes
 * only the declared length as UTF-8. The toHex and fromHex aliases share the bytesToHex and
 * hexToBytes code.
 */
package com.teltavik.rtd.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, no padding) over a framed block: two bytes of big-endian length, the data, then
 * zero bytes up to a multiple of 16. The app and the server replacement share this class.
 */
public class Crypto {

    public static byte[] encrypt(byte[] key, byte[] data, boolean withLength, boolean pad) {
        int head = withLength ? 2 : 0;
        // The length field is two bytes, so 0xFFFF (65535) is the largest count it can hold.
        if (withLength && data.length > 0xFFFF) {
            throw new IllegalArgumentException("data too long");
        }
        // Rounds up to the next block: with the length header and 20 data bytes, size is 22, and
        // (22 + 15) / 16 * 16 gives 32. Without pad, the caller must supply whole blocks, for
        // example 14 bytes plus the 2-byte header.
        int size = head + data.length;
        if (pad) {
            size = (size + 15) / 16 * 16;
        } else if (size % 16 != 0) {
            throw new IllegalArgumentException("data is not a multiple of 16");
        }
        // A new Java array starts zeroed, so the fill after the data is zero bytes without any
        // extra step.
        byte[] frame = new byte[size];
        if (withLength) {
            // Big-endian: for a length of 300 this stores 0x01, then 0x2C, the low 8 bits that the
            // cast keeps.
            frame[0] = (byte) (data.length >> 8);
            frame[1] = (byte) data.length;
        }
        System.arraycopy(data, 0, frame, head, data.length);
        return run(Cipher.ENCRYPT_MODE, key, frame);
    }

    /** The framed plaintext: length, data and padding. */
    public static byte[] decryptBytes(byte[] key, byte[] cipher) {
        return run(Cipher.DECRYPT_MODE, key, cipher);
    }

    public static String decrypt(byte[] key, byte[] cipher) {
        byte[] frame = decryptBytes(key, cipher);
        // Masking with 0xFF stops sign extension, so bytes 0x01 and 0x2C read back as 300.
        int length = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
        if (length > frame.length - 2) {
            throw new IllegalArgumentException("bad length");
        }
        return new String(frame, 2, length, StandardCharsets.UTF_8);
    }

    /**
     * Every failure from Cipher is rethrown as IllegalArgumentException, so callers handle one
     * unchecked type. This includes a key that is not a valid AES length and, on decrypt, input
     * that is not whole blocks.
     */
    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Byte values are signed, so the mask matters. (byte) 0xAB is -85, -85 >> 4 is -6, and
            // -6 & 0xF is 10, giving 'A'. The low digit -85 & 0xF is 11, giving 'B'.
            out[i * 2] = digits[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = digits[bytes[i] & 0xF];
        }
        return new String(out);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for anything that is not a hex digit and accepts both
            // letter cases.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }
}
