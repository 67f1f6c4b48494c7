/*
 * Builds a request signature as the MD5 of all values joined in order with no separator, encoded
 * as UTF-8.
 */
package com.star.maimaijun.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class GetDifferentSign {

	/** 请求签名：按顺序拼接各参数值后取 MD5 (32 位小写十六进制) */
	public static String getSign(List<String> values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			joined.append(value);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
			// Sign 1 keeps the number positive and %032x pads leading zeros, so the result is
			// always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
