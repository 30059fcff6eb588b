/*
 * Encrypts and decrypts strings with AES in ECB mode with zero-byte padding, producing and
 * accepting Base64 text without line breaks. The key is the 16-byte MD5 digest of the UTF-8
 * password, built once in the constructor; encrypt and decrypt each reinitialise the one shared
 * cipher, so an instance must not be used from two threads at once.
 */
package com.miverel.esafeme.browser.utilities;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
    private static final String ALGORITHM = "AES";
    private final Cipher cipher;
    private final SecretKeySpec key;

    public AESCrypt(String password) throws Exception{
        // hash password with MD5 to get a 128-bit key
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(password.getBytes("UTF-8"));
        byte[] keyBytes = digest.digest();

        cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        key = new SecretKeySpec(keyBytes, ALGORITHM);
    }

    public String encrypt(String data) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));

        byte[] encryptedDataBase64 = Base64.encode(encryptedData, Base64.NO_WRAP);
        return new String(encryptedDataBase64,"UTF-8");
    }

    public String decrypt(String encryptedDataBase64) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.decode(encryptedDataBase64, Base64.NO_WRAP);

        byte[] decryptedData = cipher.doFinal(data);
        // The decrypted bytes become text through the platform's default charset.
        return new String(decryptedData);
    }
}
