/*
 * Static helpers for files on external storage: building image paths, creating files along with
 * their folders, checking image names, copying, renaming back and clearing cache folders. The only
 * shared state is a Random used for image names.
 */
package com.aldelin.sgcp.util.file;

import android.os.Environment;

import com.aldelin.sgcp.util.CommonConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 文件工具：外部存储中的附件、缓存文件
 */
public class FileUtils {
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final Random RANDOM = new Random();

    /** 拍照用的新图片路径（附件图片目录中，名称不重复） */
    public static String getRandomBitmapPath() {
        // The name is the current time in milliseconds plus a random number from 0 to 9999, so two
        // calls in the same millisecond differ unless the random parts match.
        return CommonConstant.IMAGE_PATH + System.currentTimeMillis() + "_" + RANDOM.nextInt(10000) + ".jpg";
    }

    /** 创建文件（及其所在目录），已存在时直接返回 */
    public static File creatNewFileInSdcard(String path) throws IOException {
        File file = new File(path);
        // mkdirs and createNewFile return false when the folder or file already exists, and the
        // result is not checked, so an existing file is returned as is; a path with no parent
        // folder makes getParentFile null.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    public static boolean isImage(String name) {
        if (name == null) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the device language, so A.JPG matches .jpg.
        String lower = name.toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks; each stream is closed in its own finally, so the source
                // is closed even if opening the destination fails.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Renames each file back to the name saved at the same index, in its own folder. Entries with
     * no saved name were not renamed and are skipped.
     */
    public static void restoreFileNames(List<File> files, String[] oldNames) {
        // oldNames must be at least as long as files. renameTo's result is not checked, so a
        // failed rename leaves the file under its current name.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (oldNames[i] != null) {
                file.renameTo(new File(file.getParentFile(), oldNames[i]));
            }
        }
    }

    /** 清除图片、文件和录音的缓存 */
    public static void deletaAllCaches() {
        for (String path : new String[]{CommonConstant.IMAGE_CACHE_PATH, CommonConstant.FILE_CACHE_PATH,
                CommonConstant.RECORDING_CACHE_PATH}) {
            File[] files = new File(path).listFiles();
            // listFiles returns null when a folder is missing or unreadable. Only entries directly
            // in each folder are deleted, and delete fails on subfolders that are not empty.
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
