package com.galrifen.base.utils;

import java.io.Closeable;
import java.io.File;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static void closeQuietly(Closeable closeable) {
        CommonUtils.closeQuietly(closeable);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    public static boolean isValidFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean canWrite(String path) {
        return CommonUtils.canWriteFile(path);
    }

    /** Deletes a directory with everything in it. */
    public static boolean deleteDir(String path) {
        return path != null && kotlin.io.FilesKt.deleteRecursively(new File(path));
    }

    /** The extension without its dot, or "" when there is none. */
    public static String getFileExtension(String path) {
        return path == null ? "" : FileExtKt.getExtension(path);
    }

    public static String getFileNameWithoutExtension(String path) {
        if (path == null) return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getParentPath(String path) {
        return path == null ? null : new File(path).getParent();
    }

    /** The title without its file extension, as a search keyword. */
    public static String formatTitle(String title) {
        if (title == null) return "";
        int dot = title.lastIndexOf('.');
        return dot > title.lastIndexOf('/') + 1 ? title.substring(0, dot) : title;
    }
}
