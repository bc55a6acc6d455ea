package com.torlaren.common.encrypt;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CommonAES {

	private static final String TAG = "CommonAES";
	
	public static final String KEY_ALGORITHM = "AES";
	public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";

	public static byte[] getAESKey(String keyDesc) {
		return MD5.toMd5(keyDesc).getBytes(); // MD5加密密钥
	}

	/**
	 * 获得AES 密钥Key
	 */
	public static Key getAesKey(byte[] aesKey) throws Exception {
	    // 生成密钥
	    return new SecretKeySpec(aesKey, KEY_ALGORITHM);
	}
	
	/**
	 * 加密
	 * 
	 * @param md5Key
	 * @param inputStr
	 * @return 16进制字符串
	 */
	public static String encrypt(String md5Key, String inputStr) {
		String result = "";
		try {
			byte[] inputData = inputStr.getBytes();
			inputData = encrypt(inputData, getAESKey(md5Key));

			result = parseByte2HexStr(inputData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * AES给数据加密
	 * @param data
	 * @param keyBytes  密钥
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] data, byte[] keyBytes) throws Exception {
		Key key = getAesKey(keyBytes);
	    // 使用BouncyCastle加密算法
		Security.addProvider(new BouncyCastleProvider());
	    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");//指定服务提供者的名字org.bouncycastle.jce.provider.BouncyCastleProvider
	    cipher.init(Cipher.ENCRYPT_MODE, key);
	    return cipher.doFinal(data);
	}
	
	/**
	 * 解密
	 * 
	 * @param md5Key
	 * @param inputStr :16进制字符串
	 */
	public static String decrypt(String md5Key, String inputStr) {
		String result = "";
		try {
			byte[] inputData = parseHexStr2Byte(inputStr);
			inputData = decrypt(inputData, getAESKey(md5Key));

			result = new String(inputData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	 /**
	  * AES 解密操作
	  * @param data 待解密内容
	  * @param keyBytes  密钥
	  * @return 解密后的数据
	  * @throws Exception 
	  */
	public static byte[] decrypt(byte[] data, byte[] keyBytes) throws Exception {
	    Key key = getAesKey(keyBytes);
	    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
	    cipher.init(Cipher.DECRYPT_MODE, key);
	    return cipher.doFinal(data);
	}
	

	/**
	 * Convert hex string to byte[]
	 * 
	 * @param hexString
	 *            the hex string
	 * @return byte[]
	 */
	public static byte[] parseHexStr2Byte(String hexString) {
		if (hexString.length() < 1)
			return null;
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < hexString.length() / 2; i++) {
			int high = Integer.parseInt(
					hexString.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexString.substring(i * 2 + 1,
					i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	/**
	 * Convert byte[] to hex string
	 * 
	 * @param buf
	 * @return hex string
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

}
