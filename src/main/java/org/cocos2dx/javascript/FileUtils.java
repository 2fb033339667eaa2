/*
 * Provides file helpers for the bridge classes. createFile and createDir report one of three flag
 * codes, and checkFlag and setFlag use empty marker files in the app's files directory as
 * persistent yes/no flags. copyFile replaces the destination with a byte copy of the source and
 * reports plain success or failure.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * These are the only results of createFile and createDir, and setFlag passes them through.
     */
    public static final int FLAG_SUCCESS = 1;
    public static final int FLAG_EXISTS = 2;
    public static final int FLAG_FAILED = 3;

    /**
     * create file
     */
    public static int createFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Log.e(TAG, "The file [ " + filePath + " ] has already exists");
            return FLAG_EXISTS;
        }

        // This check comes after the exists test, so an existing path ending in a separator still
        // returns FLAG_EXISTS.
        if (filePath.endsWith(File.separator)) {
            Log.e(TAG, "The file [ " + filePath + " ] can not be a directory");
            return FLAG_FAILED;
        }

        //判断文件的父目录是否存在
        if (!file.getParentFile().exists()) {
            Log.d(TAG, "creating parent directory...");
            if (!file.getParentFile().mkdirs()) {
                Log.e(TAG, "created parent directory failed.");
                return FLAG_FAILED;
            }
        }
        // 创建目标文件
        try {
            // createNewFile returns false if the file appeared after the exists check, and that
            // case gives FLAG_FAILED rather than FLAG_EXISTS.
            if (file.createNewFile()) {
                Log.i(TAG, "create file [ " + filePath + " ] success");
                return FLAG_SUCCESS;
            } else {
                return FLAG_FAILED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "create file [ " + filePath + " ] failed");
            return FLAG_FAILED;
        }
    }

    /**
     * create directory
     */
    public static int createDir(String dirPath) {
        File file = new File(dirPath);
        if (file.exists()) {
            Log.w(TAG, "The directory [ " + dirPath + " ] has already exists");
            return FLAG_EXISTS;
        }
        // The file object was built before the separator was added, so the appended separator only
        // changes the logged text.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }

        //创建目录
        if (file.mkdirs()) {
            Log.d(TAG, "create directory [ " + dirPath + " ] success");
            return FLAG_SUCCESS;
        } else {
            Log.e(TAG, "create directory [ " + dirPath + " ] failed");
            return FLAG_FAILED;
        }

    }

    public static boolean isFileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * A flag counts as set when a file with that name exists in getFilesDir. Calling setFlag twice
     * gives FLAG_SUCCESS and then FLAG_EXISTS.
     */
    public static boolean checkFlag(Context context, String flagName) {
        return isFileExists(context.getFilesDir().getAbsolutePath() + "/" + flagName);
    }

    public static int setFlag(Context context, String flagName) {
        return createFile(context.getFilesDir().getAbsolutePath() + "/" + flagName);
    }

    public static boolean copyFile(String src, String dst) {
        Log.d(TAG, "copyFile src" + src + " dst:" + dst);
        File inFile = new File(src);
        File outFile = new File(dst);
        try {
            // An existing destination is deleted and recreated empty. If either step fails, the
            // method returns false before anything is read.
            if (outFile.exists() && outFile.delete() == false) {
                return false;
            }
            if (outFile.createNewFile() == false) {
                return false;
            }
        } catch(Exception e) {
            Log.e(TAG, "check dst file fail:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        try {
            // If the source cannot be opened, the outer catch returns false, and the empty
            // destination made above remains.
            InputStream ins = new FileInputStream(inFile);
            OutputStream ous = new FileOutputStream(outFile);
            try {
                // The copy runs in 4096-byte chunks, so a 10000-byte file is read as 4096, 4096
                // and 1808 bytes; read returns -1 at the end.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = ins.read(buffer)) > 0) {
                    ous.write(buffer, 0, len);
                }
            } catch (Exception e) {
                Log.e(TAG, "copy fail:" + e.getMessage());
                e.printStackTrace();
                // The finally block closes both streams before this return takes effect. If a
                // close throws, the outer catch returns false.
                return false;
            } finally {
                ous.close();
                ins.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "create or close stream fail:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
