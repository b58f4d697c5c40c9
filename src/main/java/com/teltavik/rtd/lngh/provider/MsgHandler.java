/*
 * Builds and opens the encrypted envelopes exchanged with the server. buildRequest signs a
 * plaintext body with its MD5 and encrypts it under a key hashed from the device id or the token
 * plus AppSession.appSalt. parseResponse opens the outer layer under secretKey and checks its
 * trailing MD5. decryptResponse or decryptWithToken then open the inner responseData and check it
 * against the envelope's signature. buildRequest and the three readers catch all exceptions and
 * signal failure with an empty string or null.
 */
package com.teltavik.rtd.lngh.provider;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.provider.model.RequestMsgBean;
import com.teltavik.rtd.lngh.provider.model.ResponseMsgBean;
import com.teltavik.rtd.util.Crypto;
import com.teltavik.rtd.util.StringMd5Util;
import com.teltavik.rtd.util.TimeUtil;

public class MsgHandler {
	// Placeholder value; the real 16-byte key must be supplied here
	public static final byte[] secretKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };

	public enum EncType {
		ENC_TYPE_1, ENC_TYPE_2
	}

	/**
	 * Produces the layout that parseResponse reads: ciphertext under secretKey followed by the
	 * 16-byte MD5 of the plaintext, in Base64 without line breaks. The hex round trip only joins
	 * the two byte runs.
	 */
	public static String encodeBody(String bodyStr) {
		byte[] encStr = Crypto.hexToBytes(Crypto.bytesToHex(Crypto.encrypt(secretKey, bodyStr.getBytes(), true, true))
				+ StringMd5Util.md5Hex(bodyStr));
		return Base64.encodeToString(encStr, Base64.NO_WRAP);
	}

	public static String buildRequest(final String reqStr, boolean hasToken, EncType encType) {
		String reqPack = "";
		try {
			RequestMsgBean reqBody = new RequestMsgBean();
			reqBody.deviceId = AppSession.deviceId;
			if (hasToken)
				reqBody.token = AppSession.token;
			else
				reqBody.token = "";
			reqBody.deviceTime = TimeUtil.formatMillis();
			// Signs the plaintext, not the ciphertext, so the receiver must decrypt before it can
			// check the signature.
			reqBody.signature = StringMd5Util.md5Hex(reqStr);

			switch (encType) {
			case ENC_TYPE_1:
				reqBody.encryptType = "1";
				// The key is the 16 bytes of MD5(deviceId + appSalt). decryptResponse derives the
				// same key for type "1", and MD5(token + appSalt) for type "2".
				reqBody.requestData = Base64.encodeToString(
						Crypto.encrypt(
								Crypto.hexToBytes(StringMd5Util
										.md5Hex(AppSession.deviceId + AppSession.appSalt)),
								reqStr.getBytes(), true, true), Base64.NO_WRAP);
				break;

			case ENC_TYPE_2:
				reqBody.encryptType = "2";
				reqBody.requestData = Base64.encodeToString(
						Crypto.encrypt(
								Crypto.hexToBytes(StringMd5Util.md5Hex(AppSession.token
										+ AppSession.appSalt)), reqStr.getBytes(), true, true),
						Base64.NO_WRAP);
				break;
			default:
				break;
			}
			reqPack = JSON.toJSONString(reqBody);
		} catch (Exception e) {
		}
		return reqPack;
	}

	public static ResponseMsgBean parseResponse(String respStr) {
		ResponseMsgBean respBody = null;
		try {
			byte[] respByte = Base64.decode(respStr, Base64.NO_WRAP);
			// Input too short to hold a 16-byte signature yields null. A 48-byte decode, for
			// example, splits into 32 ciphertext bytes and 16 signature bytes.
			if (respStr.length() < 32 || respByte.length < 16) {
				respBody = null;
			} else {
				byte[] bodyStr = new byte[respByte.length - 16];
				byte[] signature = new byte[16];
				System.arraycopy(respByte, 0, bodyStr, 0, respByte.length - 16);
				System.arraycopy(respByte, respByte.length - 16, signature, 0, 16);
				String bodyPlainStr = Crypto.decrypt(secretKey, bodyStr);
				String sig = Crypto.bytesToHex(signature);

				// The hex digests are compared ignoring case. A mismatch yields null instead of
				// the parsed bean.
				if (StringMd5Util.md5Hex(bodyPlainStr).equalsIgnoreCase(sig)) {
					respBody = JSON.parseObject(bodyPlainStr, ResponseMsgBean.class);
				} else {
					respBody = null;
				}
			}
		} catch (Exception e) {
			respBody = null;
		}
		return respBody;
	}

	public static boolean checkDeviceId(ResponseMsgBean respBody) {
		return AppSession.deviceId.equalsIgnoreCase(respBody.deviceId);
	}

	public static String decryptResponse(ResponseMsgBean respBody) {
		String bodyPlainStr = "";
		try {
			// A null encryptType throws inside the switch, and the catch returns null.
			switch (respBody.encryptType) {
			case "1":
				bodyPlainStr = Crypto.decrypt(
						Crypto.hexToBytes(StringMd5Util
								.md5Hex(AppSession.deviceId + AppSession.appSalt)),
						Base64.decode(respBody.responseData, Base64.NO_WRAP));
				break;

			case "2":
				bodyPlainStr = Crypto.decrypt(
						Crypto.hexToBytes(StringMd5Util
								.md5Hex(AppSession.token + AppSession.appSalt)),
						Base64.decode(respBody.responseData, Base64.NO_WRAP));
				break;
			}

			if (!StringMd5Util.md5Hex(bodyPlainStr).equalsIgnoreCase(respBody.signature)) {
				bodyPlainStr = null;
			}
		} catch (Exception e) {
			bodyPlainStr = null;
		}
		return bodyPlainStr;
	}

	public static String decryptWithToken(ResponseMsgBean respBody) {
		String bodyPlainStr = null;
		try {
			// Unlike type "2", this key hashes the hex form of the Base64-decoded token plus
			// appSalt, not the token text.
			bodyPlainStr = Crypto.decrypt(
					Crypto.hexToBytes(StringMd5Util.md5Hex(Crypto.bytesToHex(Base64.decode(AppSession.token,
							Base64.NO_WRAP)) + AppSession.appSalt)),
					Base64.decode(respBody.responseData, Base64.NO_WRAP));
			if (!StringMd5Util.md5Hex(bodyPlainStr).equalsIgnoreCase(respBody.signature)) {
				bodyPlainStr = null;
			}
		} catch (Exception e) {
			bodyPlainStr = null;
		}
		return bodyPlainStr;
	}
}
