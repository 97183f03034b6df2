package com.jalnoren.utils;

import java.io.File;

public final class BBFileUtil {
    private BBFileUtil() {
    }

    /**
     * Deletes the file; true when it was deleted.
     */
    public static boolean removeFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean removeDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
