/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as hex, either whole or cut
 * to 16 characters.
 */
package com.brinelia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as lowercase hex.
 */
public class MD5 {

	/** EL_32: the whole 32-character digest; EL_16: its middle 16 characters */
	public enum EncryptLength {
		EL_16, EL_32
	}

	public static String calcMD5(String s, EncryptLength length) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so each byte becomes
				// exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			String md5 = sb.toString();
			// substring(8, 24) keeps characters 8 to 23, the middle 16.
			return length == EncryptLength.EL_16 ? md5.substring(8, 24) : md5;
		} catch (NoSuchAlgorithmException e) {
			// The Java platform is required to provide MD5, so this case is wrapped in an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
