/*
 * Encrypts and decrypts bytes with DES in CBC mode with PKCS5 padding. Key and IV are given either
 * as raw bytes or as strings, which are turned into bytes with the platform default charset. The
 * string overloads only convert and delegate to the byte overloads. Each call builds its own key
 * spec and Cipher, so nothing is shared between calls.
 */
package com.torlaren.common.encrypt;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 * 
 */
public class DESCoder {

	// 加密/解密算法/工作模式/填充方式

	public static final String KEY_ALGORITHM = "DES";

    public static final String CIPHER_ALGORITHM = "DES/CBC/PKCS5Padding";  //PKCS5Padding

    /**
     * 获得DES 密钥Key
     */
    public static Key getDesKey(byte[] desKey) throws Exception {
        // 生成密钥
        return new SecretKeySpec(desKey, KEY_ALGORITHM);
     }
 
    /**
     * 加密数据
     */
    public static byte[] encrypt(String vi, String data, String key) throws Exception {
    	return encrypt(vi.getBytes(), data.getBytes(), key.getBytes());
    }
    
    /**
     * 加密数据
     */
    public static byte[] encrypt(byte[] viBytes, byte[] data, byte[] key) throws Exception {
        Key deskey = getDesKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);  
        // CBC needs an IV of exactly the 8-byte DES block size, and decryption must use the same
        // key and IV.
        cipher.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(viBytes));  
        // PKCS5 padding rounds output up to the next multiple of 8: 5 input bytes give 8, and 8
        // give 16.
        byte[] bytes = cipher.doFinal(data);  
        return bytes; 
    }
 
    /**
     * 解密数据
     */
    public static byte[] decrypt(String vi, String data, String key) throws Exception {
    	// The ciphertext string is converted with the default charset, not decoded from hex or
    	// Base64.
    	return decrypt(vi.getBytes(), data.getBytes(), key.getBytes());
    }
    
    /**
     * 解密数据
     */
    public static byte[] decrypt(byte[] viBytes, byte[] data, byte[] key) throws Exception {  
        Key deskey = getDesKey(key);  
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(viBytes));
        // A wrong key or IV usually throws BadPaddingException, and data whose length is not a
        // multiple of 8 throws IllegalBlockSizeException.
        byte[] bytes = cipher.doFinal(data);  
        return bytes;
    }  
	
}
