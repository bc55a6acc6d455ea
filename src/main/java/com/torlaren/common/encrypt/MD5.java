/*
 * Computes MD5 digests of a string or a whole input stream and renders them as lowercase hex.
 * toMd5 hashes the string's default-charset bytes and yields an empty string if MD5 is
 * unavailable. getMD5 reads the stream in chunks, closes it in every case, and returns null on any
 * failure. Both share toHexString, called here with an empty separator.
 */
package com.torlaren.common.encrypt;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String toMd5(String plainText) {
        return toMd5(plainText.getBytes());
    }

	private static String toMd5(byte[] bytes) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			byte[] messageDigest = algorithm.digest();
			// The 16-byte digest becomes 32 hex characters.
			return toHexString(messageDigest, "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getMD5(InputStream inputStream) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Only the count returned by each read goes into the digest, so a short final chunk is
			// handled correctly.
			byte[] buffer = new byte[20 * 1024];
			int read = 0;
			while ((read = inputStream.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, read);
			}
			byte[] md5Bytes = messageDigest.digest();
			return toHexString(md5Bytes, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed even on success, so it cannot be reused
				// afterwards.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Turns array of bytes into string representing each byte as unsigned hex number.
	 * 
	 * @param hash
	 *            Array of bytes to convert to hex-string
	 * @return Generated hex string
	 */
	private static String toHexString(byte[] hash, String seperator) {
		StringBuilder hexString = new StringBuilder();
		for (byte aHash : hash) {
			// Masking with 0xFF yields the unsigned value, so byte -1 becomes ff instead of
			// ffffffff.
			String hex = Integer.toHexString(0xFF & aHash);
			// Pads single digits so each byte takes exactly two characters, for example 10 becomes
			// 0a.
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
			hexString.append(seperator);
		}
		return hexString.toString();
	}

}
