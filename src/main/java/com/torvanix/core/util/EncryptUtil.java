/*
 * Encrypts a request signature with AES and returns it as one Base64 line. Any failure is logged
 * and yields an empty string instead of an exception.
 */
package com.torvanix.core.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request's signature: AES with the 16-character key, in Base64.
 */
public class EncryptUtil {

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must number 16, 24 or 32; a 16-character ASCII key gives
            // AES-128, and any other length fails and returns "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            // NO_WRAP leaves out line breaks, so the result fits in one header or field.
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.i("EncryptUtil", "encrypt failed: " + e);
            return "";
        }
    }
}
