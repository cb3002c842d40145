/*
 * Stream helpers: one reads an input stream fully into a byte array, the other closes a resource
 * and logs a failed close instead of throwing it.
 */
package com.miui.zeus.mimo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public final class IoUtils {
    private static final String TAG = "u4";

    private IoUtils() {
        /* Intentionally blank */
    }

    /**
     * Consumes and closes the given stream, so it cannot be reused afterwards. Returns null when
     * reading throws, so callers must handle a null array.
     */
    public static byte[] readStreamToBytes(InputStream inputStream) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] bytes = new byte[8192];
        try {
            int readBytes;
            // Reads up to 8192 bytes per pass and appends each chunk until read returns -1.
            while ((readBytes = inputStream.read(bytes, 0, bytes.length)) > 0) {
                stream.write(bytes, 0, readBytes);
            }
            return stream.toByteArray();
        } catch (Exception ex) {
            Logger.error(TAG, "readInputStream Exception:", ex);
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(stream);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted so that callers can pass streams that were never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.error(TAG, "closeSafely Exception:", e);
        }
    }
}
