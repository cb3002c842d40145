/*
 * Copies a bundled asset to a path on disk. The write is skipped when a file already there has the
 * same MD5 as the asset. The asset is read fully into memory first, then compared, then written in
 * one go. Exceptions are logged and swallowed, and the method is void, so callers get no signal of
 * success.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetExtractor {
    private static final String TAG = "AssetUtils";

    /**
     * 从资源中提取文件
     */
    public static void copyAssetFile(Context context, String assetPath, String targetPath) {
        InputStream inputStream = null;
        FileInputStream assetInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            byte[] assetByteData = IoUtils.readStreamToBytes(inputStream);
            File file = new File(targetPath);
            // Both hashes stay empty when the target does not exist, so the equality check below
            // is skipped and the file is written.
            String fileMd5 = "";
            String assetFileMd5 = "";
            if (file.exists()) {
                assetInputStream = new FileInputStream(file);
                byte[] fileData = IoUtils.readStreamToBytes(assetInputStream);
                fileMd5 = Md5Utils.md5(fileData);
                assetFileMd5 = Md5Utils.md5(assetByteData);
            }
            if (!TextUtils.isEmpty(fileMd5)) {
                if (fileMd5.equals(assetFileMd5)) {
                    return;
                }
            }
            // Reached when the target is missing or its MD5 differs. FileOutputStream truncates,
            // so a longer stale file is fully replaced by the asset bytes.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(assetByteData);
            fileOutputStream.flush();
        } catch (Exception e) {
            Log.e(AnalyticsLog.buildTag(TAG), "extractAssetFile e", e);
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(assetInputStream);
            IoUtils.closeQuietly(fileOutputStream);
        }
    }
}
