/*
 * Static helpers for file-system work: permission changes, existence checks, writing a string or
 * bytes to a file, recursive deletion, renaming, taking the name from a path and reading a whole
 * file as text. Writes and reads use FileOutputStream or FileInputStream with IoUtils.closeQuietly
 * in finally. In those paths and in rename, exceptions are logged and turned into false or an
 * empty string instead of being thrown.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileUtils {
    private static final int BUFFER_SIZE = 1024;
    private static final String TAG = "t4";

    private FileUtils() {
        /* Intentionally blank */
    }

    public static void makeReadableExecutable(File src) {
        // Passing false as ownerOnly grants the permission to all users, not only the file's
        // owner.
        src.setReadable(true, false);
        src.setExecutable(true, false);
    }

    public static void makeReadable(File src) {
        src.setReadable(true, false);
    }

    /**
     * A null or empty path returns false without building a File.
     */
    public static boolean isPathExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    public static boolean isFileExists(File path) {
        return path != null && path.exists();
    }

    public static boolean writeStringToFile(String str, File outputFile) {
        if (str == null) {
            return false;
        }
        // A trailing newline is appended, and getBytes uses the platform default charset; for
        // example "ab" is written as the three bytes of "ab\n".
        byte[] outputBytes = (str + "\n").getBytes();
        return writeBytesToFile(outputBytes, outputFile);
    }

    public static boolean writeBytesToFile(byte[] bytes, File outputFile) {
        if (bytes == null) {
            return false;
        }

        FileOutputStream outputStream = null;

        boolean success = false;
        try {
            outputStream = new FileOutputStream(outputFile);
            outputStream.write(bytes);
            outputStream.flush();
            success = true;
        } catch (Exception e) {
            Logger.error(TAG, "saveBytesToFile exception", e);
            // A failed write deletes the partly written file, so no truncated output is left
            // behind; the caller sees false.
            if (outputFile.exists()) {
                outputFile.delete();
            }
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return success;
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File target = new File(path);
        deleteRecursively(target);
    }

    public static void deleteRecursively(File target) {
        if (target == null) {
            return;
        }
        // Children are removed first because File.delete fails on a non-empty directory. When
        // listFiles returns null, only the target itself is attempted.
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    deleteRecursively(childFile);
                }
            }
        }
        target.delete();
    }

    /**
     * Unlike deleteRecursively, this keeps the target and removes only what is inside it, emptying
     * each subdirectory before deleting it.
     */
    public static void deleteContents(File target) {
        if (target == null) {
            return;
        }
        File[] files = target.listFiles();
        if (files != null) {
            for (File childFile : files) {
                File file = childFile;
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Rename a file or folder from its old name to its new name.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        // A null or empty path on either side returns false without touching the disk.
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        boolean success = renameTo(oldFile, newFile);
        return success;
    }

    private static boolean renameTo(File oldFile, File newFile) {
        boolean success = false;
        try {
            // File.renameTo reports most failures by returning false; the catch covers thrown
            // exceptions such as SecurityException.
            success = oldFile.renameTo(newFile);
        } catch (Exception e) {
            Logger.error(TAG, "rename exception", e);
        }
        return success;
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Only the platform separator is searched. For example, "/a/b.png" gives "b.png", "/a/"
        // gives an empty string, and "b.png" with no separator gives null.
        int splitIndex = path.lastIndexOf(File.separator);
        if (splitIndex >= 0) {
            return path.substring(splitIndex + 1);
        }
        return null;
    }

    public static String readFileToString(File file) {

        FileInputStream fis = null;

        StringBuilder answer = new StringBuilder();
        try {
            fis = new FileInputStream(file);

            int bytesRead;

            byte[] buffer = new byte[BUFFER_SIZE];

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1. The bytes are decoded only after
            // all are collected, so multi-byte characters are not split at chunk edges.
            while ((bytesRead = fis.read(buffer)) > 0) {
                bytes.write(buffer, 0, bytesRead);
            }
            answer.append(new String(bytes.toByteArray()));

        } catch (Exception e) {
            // answer is filled only after the loop, so on any exception the method returns an
            // empty string, not partial content.
            Logger.error(TAG, "readFile");
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return answer.toString();
    }
}
