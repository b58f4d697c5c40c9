/*
 * Computes a file's MD5 by streaming it in 1024-byte chunks, returning either the raw bytes or a
 * lowercase hex string.
 */
package com.teltavik.rtd.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Util {

	public static byte[] digestFile(String strFile) throws Exception {
		InputStream fis;
		fis = new FileInputStream(strFile);
		byte[] buffer = new byte[1024];
		MessageDigest md5 = MessageDigest.getInstance("MD5");

		int numRead = 0;

		while (true) {
			numRead = fis.read(buffer);
			if (numRead > 0) {
				md5.update(buffer, 0, numRead);
			}

			if (numRead == -1) {
				break;
			}
		}

		fis.close();

		return md5.digest();

	}

	public static String digestFileHex(String strFile) throws Exception {
		byte digest[] = digestFile(strFile);
		String s = "";

		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero:
			// byte 0x0A gives 0x10A, then "10a", then "0a".
			s = s + Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1);
		}

		return s;
	}

}
