// Stand-in for the game SDK's other name of its file helpers.
package com.ss.union.gamecommon.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil extends FileUtils {

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean copyFile(String src, String destDir, String name) {
        try (InputStream in = new FileInputStream(src)) {
            write(in, new File(destDir, name));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
