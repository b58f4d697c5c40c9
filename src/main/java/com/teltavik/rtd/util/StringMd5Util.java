/*
 * Returns the MD5 of a string's default-charset bytes as 32 uppercase hex characters, or null if
 * hashing throws.
 */
package com.teltavik.rtd.util;

import java.security.MessageDigest;

public class StringMd5Util {

	public static final String md5Hex(String src) {
		try {
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'A', 'B', 'C', 'D', 'E', 'F' };
			byte[] btInput = src.getBytes();
			MessageDigest mdInst = MessageDigest
					.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The high nibble, then the low nibble, index the table; byte 0x3C gives '3', then
				// 'C'.
				str[k++] = hexDigits[(byte0 >>> 4) & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
		}
		return null;
	}
}
