package com.torlaren.common.encrypt;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加解密 交互用
 *
 */
public class CommonDESCoder {

    public static final String KEY_ALGORITHM = "DES";
    public static final String CIPHER_ALGORITHM = "DES/CBC/PKCS5Padding";  //PKCS5Padding

    /**
     * 获得DES 密钥Key
     *
     * @param des_key
     * @throws Exception
     */
    public static Key getDesKey(String des_key) throws Exception {
        //初始化
        DESKeySpec keySpec = new DESKeySpec(des_key.getBytes("UTF-8"));  //des_key必须大于等于8位
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        return secretKey;
    }

    /**
     * 数据加密
     *
     * @param des_key DES key
     * @param data    string
     * @return base64 string
     * @throws Exception
     */
    public static String encrypt(String des_key, String data) throws Exception {
        Key deskey = getDesKey(des_key);

        // Cipher is not thread safe
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(des_key.getBytes("UTF-8")));
        byte[] bytes = cipher.doFinal(data.getBytes());
        return encryptBASE64(bytes);
    }

    /**
     * 数据加密
     *
     * @param des_key DES key
     * @param iv      向量iv
     * @param data    string
     * @return base64 string
     * @throws Exception
     */
    public static String encrypt(String des_key, String iv, String data) throws Exception {
        Key deskey = getDesKey(des_key);

        // Cipher is not thread safe
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(iv.getBytes("UTF-8")));
        byte[] bytes = cipher.doFinal(data.getBytes());
        return encryptBASE64(bytes);
    }

    /**
     * 数据解密
     *
     * @param des_key DES key
     * @param data    base64 string
     * @return string
     * @throws Exception
     */
    public static String decrypt(String des_key, String data) throws Exception {
        Key deskey = getDesKey(des_key);

        // Cipher is not thread safe
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(des_key.getBytes("UTF-8")));
        return new String(cipher.doFinal(decryptBASE64(data)));
    }

    /**
     * 数据解密
     *
     * @param des_key DES key
     * @param iv      向量iv
     * @param data    base64 string
     * @return string
     * @throws Exception
     */
    public static String decrypt(String des_key, String iv, String data) throws Exception {
        System.out.println("fdasfd===" + data);
        Key deskey = getDesKey(des_key);

        // Cipher is not thread safe
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(iv.getBytes("UTF-8")));
        return new String(cipher.doFinal(decryptBASE64(data)));
    }

    /**
     * BASE64 加密
     *
     * @param key
     */

    public static String encryptBASE64(byte[] key) {
        return new String(Base64.encode(key, 0, key.length, Base64.DEFAULT));
    }

    /**
     * BASE64 解密
     *
     * @param key
     */

    public static byte[] decryptBASE64(String key) {
        if (key == null || key.length() == 0) return null;
        try {
            byte[] keyBytes = key.getBytes();
            return Base64.decode(keyBytes, 0, keyBytes.length, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
