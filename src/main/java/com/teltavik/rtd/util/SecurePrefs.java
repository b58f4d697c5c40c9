/*
 * Stores strings in a private SharedPreferences file, each value encrypted with the hex key given
 * to init and saved as hex. Next to it, an encrypted MD5 of the value is saved under the key
 * repeated twice, for example "name" and "namename". getValue decrypts both and returns the value
 * only when the hash matches. init must be called before any other method.
 */
package com.teltavik.rtd.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurePrefs {
    private String key;
    private SharedPreferences prefs;

    private static SecurePrefs instance = new SecurePrefs();

    private SecurePrefs() {
    }

    public static SecurePrefs getInstance() {
        return instance;
    }

    private boolean verifyHash(String data, String hash) {
        try {
            if (hash.equalsIgnoreCase(StringMd5Util.md5Hex(data))) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    private String encrypt(String pt) {
        byte[] byts = Crypto.encrypt(Crypto.fromHex(key), pt.getBytes(), true, true);
        return Crypto.toHex(byts);
    }

    /**
     * Reads the first two decrypted bytes as a big-endian length and copies that many following
     * bytes as text; for example, 0x00 0x05 gives "0005", which is length 5.
     */
    private String decrypt(String cipherHex) {
        byte[] cipherText = Crypto.fromHex(cipherHex);

        byte[] byts = Crypto.decryptBytes(Crypto.fromHex(key), cipherText);
        byte[] btLength = new byte[]{byts[0], byts[1]};
        String sLength = HexUtil.toHex(btLength);
        int length = Integer.parseInt(sLength, 16);
        byte[] txts = new byte[length];
        System.arraycopy(byts, 2, txts, 0, txts.length);

        return new String(txts);
    }

    public String getValue(String key) {
        try {
            String sVal = prefs.getString(key, "");
            String sHash = prefs.getString(key + key, "");
            // A missing value or hash, a hash mismatch, or any exception all return the empty
            // string.
            if ("".equals(sVal) || "".equals(sHash)) {
                return "";
            }
            String val = decrypt(sVal);
            String vHash = decrypt(sHash);

            if (!verifyHash(val, vHash)) {
                val = "";
            }
            return val;
        } catch (Exception ex) {
        }

        return "";
    }

    public void init(Context ctxt, String prefName, String key) {
        this.key = key;
        prefs = ctxt.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void putValue(String key, String value) {
        prefs.edit().putString(key, encrypt(value)).commit();

        // The hash is taken over the plain value, which matches the check in getValue.
        prefs.edit().putString(key + key, encrypt(StringMd5Util.md5Hex(value))).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();

        prefs.edit().remove(key + key).commit();
    }
}
