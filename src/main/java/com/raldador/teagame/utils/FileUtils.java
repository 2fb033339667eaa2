/*
 * File-system helpers built on java.io.File that report outcomes as the three integer flag codes
 * or as booleans, logging each failure. The two flag helpers use the existence of a marker file in
 * the app's internal files directory as a persistent on/off switch. setFlag goes through
 * createFile, and checkFlag goes through isFileExists.
 */
package com.raldador.teagame.utils;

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
     * Return codes shared by createFile and createDir (and so setFlag): success, the path already
     * existed, or failure.
     */
    public static final int FLAG_SUCCESS = 1;
    public static final int FLAG_EXISTS = 2;
    public static final int FLAG_FAILED = 3;

    /**
     * 创建文件
     */
    public static int createFile(String destFileName) {
        // Checks run in order: an existing path wins, even if it is a directory, and only then is
        // a trailing separator rejected.
        File file = new File(destFileName);
        if(file.exists()) {
            Log.e(TAG, "The file [ " + destFileName + " ] has already exists");
            return FLAG_EXISTS;
        }
        if (destFileName.endsWith(File.separator)) {
            Log.e(TAG, "The file [ " + destFileName + " ] can not be a directory");
            return FLAG_FAILED;
        }
        // 判断目标文件所在的目录是否存在
        if(!file.getParentFile().exists()) {
            // 如果目标文件所在的目录不存在，则创建父目录
            Log.d(TAG, "creating parent directory...");
            // mkdirs creates every missing ancestor, so a path like a/b/c/x.txt works even when
            // only a exists.
            if(!file.getParentFile().mkdirs()) {
                Log.e(TAG, "created parent directory failed.");
                return FLAG_FAILED;
            }
        }
        // 创建目标文件
        try {
            if (file.createNewFile()) {
                Log.i(TAG, "create file [ " + destFileName + " ] success");
                return FLAG_SUCCESS;
            } else {
                // createNewFile returns false when something created the file after the exists
                // check above.
                return FLAG_FAILED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "create file [ " + destFileName + " ] failed");
            return FLAG_FAILED;
        }
    }

    /**
     * 创建目录
     */
    public static int createDir(String destDirName) {
        File dir = new File(destDirName);
        if (dir.exists()) {
            Log.w(TAG, "The directory [ " + destDirName + " ] has already exists");
            return FLAG_EXISTS;
        }
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        // 创建单个目录
        if(dir.mkdirs()) {
            Log.d(TAG, "create directory [ " + destDirName + " ] success");
            return FLAG_SUCCESS;
        } else {
            Log.e(TAG, "create directory [ " + destDirName + " ] failed");
            return FLAG_FAILED;
        }
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static boolean checkFlag(Context context, String filename) {
        // The marker file lives directly in the internal files directory, so filename should be a
        // bare name.
        String path = context.getFilesDir().getAbsolutePath() + "/" + filename;
        return isFileExists(path);
    }

    public static int setFlag(Context context, String filename) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + filename;
        // Returns createFile's code, so a second setFlag with the same name gives FLAG_EXISTS
        // rather than FLAG_SUCCESS.
        return createFile(path);
    }

    public static boolean copyFile(String fileFrom, String fileTo) {
        Log.d(TAG, "copyFile src" + fileFrom + " dst:" + fileTo);
        File sf = new File(fileFrom);
        File tf = new File(fileTo);
        try {
            // The target is deleted and recreated empty before any byte is read, so a failed copy
            // leaves an empty or partial target.
            if (tf.exists())
            {
                if (!tf.delete())
                    return false;
            }
            if (!tf.createNewFile())
                return false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "check dst file fail:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        try {
            InputStream fis = new FileInputStream(sf);
            OutputStream fos = new FileOutputStream(tf);
            try
            {
                byte[] buffer = new byte[4096];
                int count; // 每次复制的数据长度
                // Copies in 4096-byte chunks until read returns -1; a 10000-byte source is read as
                // 4096, 4096, then 1808 bytes.
                while ((count = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            }
            catch (Exception e) {
                Log.e(TAG, "copy fail:" + e.getMessage());
                e.printStackTrace();
                return false;
            }
            finally
            {
                // Both streams are closed even when the loop fails, and a close error is caught by
                // the outer handler and returns false.
                fos.close();
                fis.close();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "create or close stream fail:" + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
