/*
 * Two helpers: one copies a list into an array of the given element type, the other computes an
 * MD5 digest as a 32-character lowercase hex string.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class Md5Utils {
    public static <T> T[] toArray(List<T> input, Class<T> clazz) {
        // A null or empty list gives null, not an empty array.
        if (null == input || input.size() <= 0) {
            return null;
        }
        T[] array = (T[]) Array.newInstance(clazz, input.size());
        for (int i = 0; i < input.size(); i++) {
            array[i] = input.get(i);
        }

        return array;
    }

    public static String md5(byte[] input) {
        String result = "";
        if (input != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(input);
                byte[] digestByte = digest.digest();

                BigInteger bi = new BigInteger(1, digestByte);
                // The sign argument 1 keeps the number non-negative. The zero-padding to 32 hex
                // digits keeps full length when the digest starts with zero bytes.
                result = String.format("%1$032X", bi);
            } catch (Exception e) {
                // ignore
            }
        }

        return result.toLowerCase();
    }

    public static String md5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        // The bytes come from the platform default charset. Null or empty input, like a failed
        // digest above, returns an empty string without hashing.
        return md5(input.getBytes());
    }
}
