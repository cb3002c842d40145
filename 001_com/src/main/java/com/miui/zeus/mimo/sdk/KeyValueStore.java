package com.miui.zeus.mimo.sdk;

/**
 * A file store keyed by URL, as ResourceDownloadManager uses it.
 */
public interface KeyValueStore {
    /**
     * Opens a write for the URL and returns the file to write to, or null when a write for it is
     * already open or the store cannot write.
     */
    String getSecureString(String url);

    /**
     * Closes the open write for the URL, keeping the file when save is true and dropping it
     * otherwise; false when keeping it failed.
     */
    boolean getBoolean(String url, boolean save);

    /**
     * The path of the URL's stored file, or null when it is not stored.
     */
    String getEncryptedString(String url);

    /**
     * The name of the URL's stored file inside the store's directory.
     */
    String getString(String url);
}
