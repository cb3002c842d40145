/*
 * Stand-in for the maker's native encoder (com.miui.zeus.jni.NativeUtils, a JNI library that is
 * not to be had here). It encodes the request's clientInfo as plain Base64 of its UTF-8 bytes,
 * which the stand-in ad server (stubs/.../stub/AdServerStub) decodes. Not the maker's encoding.
 */
package com.miui.zeus.jni;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class NativeUtils {
    private NativeUtils() {
    }

    /**
     * Encodes the text as Base64 (standard alphabet, no line breaks).
     */
    public static String a(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
