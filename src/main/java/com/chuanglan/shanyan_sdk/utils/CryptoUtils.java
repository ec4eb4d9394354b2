/*
 * Two static steps: hash a secret into hex key material, then AES-encrypt bytes with a key and an
 * IV given as strings.
 */
package com.chuanglan.shanyan_sdk.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具：由密钥派生 AES 密钥与偏移量，AES/CBC/PKCS5Padding 加密
 */
public class CryptoUtils {

    /**
     * @return 密钥的 MD5 十六进制串（32位）：前16位为 AES 密钥，后16位为 IV
     */
    public static String generateKey(String secret) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
        // %032x restores the leading zeros that BigInteger drops, so a digest starting with byte
        // 0x0f still prints 32 characters and not 31. Signum 1 keeps the number positive.
        return String.format("%032x", new BigInteger(1, digest));
    }

    public static byte[] encrypt(byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of the strings, so 16 ASCII hex characters give a 16-byte
        // AES-128 key and the 16-byte IV that CBC needs. An IV of any other length, or a key that
        // is not 16, 24 or 32 bytes, makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}
