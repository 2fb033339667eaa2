// Stand-in for the game SDK's file helpers.
package com.ss.union.gamecommon.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Unpacks every entry the filter accepts (all when it is null) under destDir.
     */
    public static void unzip(InputStream in, String destDir, FilenameFilter filter) throws IOException {
        File dir = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (filter != null && !filter.accept(out.getParentFile(), out.getName())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    write(zip, out);
                }
            }
        }
    }

    public static void saveToFile(InputStream in, String dir, String name) throws IOException {
        try (InputStream input = in) {
            write(input, new File(dir, name));
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    static void write(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
