package com.jalvotra.hotel.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the member data exchanged with the service: AES in CBC mode with PKCS5 padding, the key
 * being the SHA-256 of the key string and the IV the first 16 bytes of the SHA-256 of the iv
 * string; the cipher text travels as Base64. Both methods return null when the data can't be
 * processed.
 */
public class DataEncryption {
    private static final String DEBUG_TAG = "DataEncryption";

    public String hashData(String plain, String key, String iv) {
        byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key, iv);
        return cipherText == null ? null : Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    public String parseData(String data, String key, String iv) {
        try {
            byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), key, iv);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Log.d(DEBUG_TAG, "Not Base64 : " + e.toString());
            return null;
        }
    }

    private static byte[] crypt(int mode, byte[] input, String key, String iv) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            SecretKeySpec keySpec = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            byte[] ivBytes = Arrays.copyOf(sha.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, keySpec, new IvParameterSpec(ivBytes));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            Log.d(DEBUG_TAG, "GeneralSecurityException : " + e.toString());
            return null;
        }
    }
}
