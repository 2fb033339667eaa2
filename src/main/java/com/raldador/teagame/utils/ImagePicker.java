/*
 * Lets the Cocos JavaScript side pick a photo from the system gallery and receive it as a Base64
 * string. openGallery starts the pick, and the result is expected to reach onActivityResult from
 * the hosting activity. That result is sent to a square crop, and the cropped bitmap is
 * JPEG-compressed, Base64-encoded and passed to JS on the GL thread. init must run first with an
 * Activity, because every step uses the static activity it stores.
 */
package com.raldador.teagame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 封装系统相册的功能，打开相册，可以选择图片或者编辑后的图片
 */
public class ImagePicker {

    private static ImagePicker mInstance;

    /**
     * Static, so one init call sets them for every caller and later calls replace them.
     */
    private static Context context;
    private static Activity activity;

    /* 用来标识请求照相功能的activity */
    private static final int PHOTO_REQUEST_CAREMA = 1;
    /* 用来标识请求gallery的activity */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    /* 裁剪 */
    private static final int PHOTO_REQUEST_CUT = 3;

    private String path;

    /**
     * 单例模式
     */
    public static ImagePicker getInstance() {
        // Creates the single instance on the first call and returns the same one afterwards.
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public void init(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the context is an Activity.
        this.activity = (Activity) context;
    }

    public static void openGallery() {

        Log.i("ImagePicker", "open gallery");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }


    /**
     * Names the file after the current millisecond, such as 1234567890123.png, and puts it under
     * myimages/ on external storage when mounted, otherwise under the internal files directory,
     * creating the folder first.
     */
    public String getPath(Context context) {
        String path;
        long time = System.currentTimeMillis();
        String name = time + ".png";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String SD_path = android.os.Environment.getExternalStorageDirectory() + File.separator + "myimages/";
            File destDir = new File(SD_path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            path = android.os.Environment.getExternalStorageDirectory() + File.separator + "myimages/" + name;
        } else {
            String data_path = context.getFilesDir() + File.separator + "myimages/";
            File destDir = new File(data_path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            path = context.getFilesDir() + File.separator + "myimages/" + name;
        }
        return path;
    }

    private void crop(Uri uri) {
        // 裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        // Asks for a 1:1 crop scaled to 128x128; return-data makes the cropped bitmap come back in
        // the result intent's "data" extra.
        intent.putExtra("crop", "true");
        //裁剪框的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //输出的尺寸
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        //输出的格式
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    private static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Returns null for a null bitmap or an IOException; otherwise JPEG at quality 60, Base64
     * without line breaks so the string fits one JS literal.
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                //压缩位图
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                baos.flush();
                baos.close();

                // ByteArrayOutputStream keeps its bytes after close, so toByteArray still returns
                // the compressed data.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Flow: gallery pick, then crop, then Base64, then JS. Only null data or a crop without a bitmap
     * stops a step. resultCode is not checked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                Log.i("ImagePicker", "on result gallery");
                // 得到图片的Uri
                Uri uri = data.getData();
                // Goes through getInstance because crop is an instance method, and its result
                // returns here with PHOTO_REQUEST_CUT.
                getInstance().crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {

            if (data != null) {
                // Reads the bitmap that crop requested through return-data.
                Bitmap photo = data.getParcelableExtra("data");
                String base64Str = bitmapToBase64(photo);
                if (base64Str == null) {
                    return;
                }
                Log.i("ImagePicker", base64Str);
                sendBase64DataToJs(base64Str);
            }
        }
    }

    public void sendBase64DataToJs(String base64Str) {
        Log.i("ImagePicker", "send base64 data");
        ((AppActivity) activity).runOnGLThread(() -> {
            Log.i("ImagePicker", "run gl thread");
            Cocos2dxJavascriptJavaBridge.evalString("ImagePickerMgr.onBase64DataRec(\"" + base64Str + "\");");
        });
    }
}
