/*
 * Returns the app's signing certificate as an uppercase, colon-separated SHA-1 fingerprint,
 * computed once and then kept in a static cache; any failure yields an empty string.
 */
package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;

@SuppressLint("PackageManagerGetSignatures")
public final class SignatureUtils {
    public static final String SHA1_ALGORITHM = "SHA1";
    /**
     * Empty means not computed yet, so a lookup that failed is tried again on the next call.
     */
    private static String cachedSignature = "";

    public static String getAppSignature(Context context) {
        if (context == null) {
            return "";
        }
        String pkgName = context.getPackageName();
        if (pkgName == null) {
            return "";
        }

        // Signature is constant during one run
        if (!TextUtils.isEmpty(cachedSignature)) {
            return cachedSignature;
        }

        Signature[] signatures = null;
        // Package lookup errors are swallowed, leaving signatures null and the result empty.
        try {
            signatures = context.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception ignore) {
        }

        if (signatures != null && signatures.length > 0) {
            // Only the first signature that digests to a non-empty string is used.
            for (Signature signature : signatures) {
                String signAlgorithm = digestSignature(signature, SHA1_ALGORITHM);
                if (!TextUtils.isEmpty(signAlgorithm)) {
                    cachedSignature = signAlgorithm;
                    break;
                }
            }
        } else {
            cachedSignature = "";
        }

        return cachedSignature;
    }

    private static String digestSignature(Signature signature, String algo) {
        if (signature == null) {
            return "";
        }
        String signAlgorithm = "";
        try {
            final byte[] digest = MessageDigest.getInstance(algo)
                    .digest(signature.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (final byte b : digest) {
                // Adding 0x100 forces three hex digits so substring(1,3) keeps a zero-padded pair:
                // byte -1 gives 0x1FF, "1ff", then "FF"; byte 10 gives 0x10A, "10a", then "0A".
                builder.append(Integer.toHexString(0x0100 + (b & 0x00FF)).substring(1,
                        3).toUpperCase());
                builder.append(":");
            }
            // Drops the trailing colon; a 20-byte SHA-1 digest gives 20 pairs and 19 colons, 59
            // characters.
            signAlgorithm = builder.substring(0, builder.length() - 1);
        } catch (Exception ignore) {
        }
        return signAlgorithm;
    }
}
