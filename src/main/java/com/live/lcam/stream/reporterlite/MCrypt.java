package com.live.lcam.stream.reporterlite;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import utils.SharedHelper;

/**
 * Decrypts the upload settings the watermark call sends (AES/CBC/PKCS5Padding, lowercase hex text),
 * with the key and iv that call stored as "FKey" and "Fiv".
 */
public class MCrypt {

    private final String secretKey;
    private final String iv;

    /**
     * Reads the key and iv once; an absent one makes decrypt throw, which every caller catches.
     */
    public MCrypt(Context context) {
        secretKey = SharedHelper.getKey(context, "FKey");
        iv = SharedHelper.getKey(context, "Fiv");
    }

    public byte[] decrypt(String code) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(hexToBytes(code));
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
