/*
 * Lets the JS side pick a gallery image, crop it to a 128 by 128 square and get it back as a
 * Base64 JPEG string. init must run with an AppActivity, because the activity and context are kept
 * in static fields that the static and instance methods share. openGallery starts the pick with
 * request code 2. The host activity must forward results to onActivityResult, which starts the
 * crop with code 3. When the crop returns a bitmap, onActivityResult encodes it and posts it to
 * ImagePickerMgr.onBase64DataRec on the GL thread.
 */
package org.cocos2dx.javascript;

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

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ImagePicker {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ImagePicker mInstance;
    private String path;

    //相机
    private static final int PHOTO_REQUEST_CAREMA = 1;
    //图库
    private static final int PHOTO_REQUEST_GALLERY = 2;
    //结果
    private static final int PHOTO_REQUEST_CUT = 3;

    private static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * init sets these fields, even though init is an instance method.
     */
    private static Context context;
    private static Activity activity;

    public static ImagePicker getInstance(){
        if(mInstance == null){
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public void init(Context context){
        ImagePicker.context = context;
        ImagePicker.activity = (Activity)context;
    }

    /**
     * 选择图片
     */
    public static void openGallery(){
        Log.i("ImagePicker","open gallery");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        // The result arrives in the host activity, which has to pass it to onActivityResult here.
        activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public String getPath(Context context){
        //存储文件
        String photoPath = null;
        // The current time in milliseconds names the file, for example 1700000000000.png.
        long time = System.currentTimeMillis();
        // The path uses external storage when it is mounted and the app's files directory
        // otherwise, with a myimages/ subdirectory in both cases. Only the directory is created
        // here, not the file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            String dirName="myimages/";
            File imageDir=new File(Environment.getExternalStorageDirectory()+File.separator+dirName);//存的路径
            if (!imageDir.exists()){//判断目录存在不
                imageDir.mkdirs();
            }

            photoPath = Environment.getExternalStorageDirectory()+
                    File.separator+"myimages/"
                    +time+".png";
        }else {
            String dirName="myimages/";
            File imageDir=new File(context.getFilesDir()+File.separator+dirName);//存的路径
            if (!imageDir.exists()){//判断目录存在不
                imageDir.mkdirs();
            }
            photoPath = context.getFilesDir()+
                    File.separator+"myimages/"
                    +time+".png";
        }

        return photoPath;
    }

    private void crop(Uri uri) {
        // The crop asks for a 1:1 aspect ratio and a 128 by 128 JPEG output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("outputFormat", "JPEG");
        // true:不返回uri，false：返回uri
        intent.putExtra("return-data", true);
        // With return-data set to true, the cropped bitmap comes back in the "data" extra that
        // onActivityResult reads.
        activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private static String bitmapToBase64(Bitmap bitmap){
        String result = null;
        ByteArrayOutputStream baos = null;
        try{
            if(bitmap != null){
                baos = new ByteArrayOutputStream();
                // JPEG quality is 60. NO_WRAP keeps the Base64 text on one line, because a line
                // break inside the JS string literal built in sendBase64DataToJs would break the
                // evaluated code.
                bitmap.compress(Bitmap.CompressFormat.JPEG,60,baos);
                baos.flush();
                baos.close();
                byte[] bis = baos.toByteArray();
                result = Base64.encodeToString(bis,Base64.NO_WRAP);
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally {
            // Closing a ByteArrayOutputStream a second time has no effect, so this only repeats
            // the close above.
            try {
                if(baos!=null){
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result is null when the bitmap is null or compression threw, and onActivityResult
        // then sends nothing.
        return result;
    }

    /**
     * 选择图片回调
     * */
    public void onActivityResult(int requestCode,int resultCode, Intent data){
        // resultCode is not checked. Any result that carries an Intent is processed, and one
        // without an Intent, or a crop without a bitmap, is ignored.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                Log.i("ImagePicker", "on result gallery");
                // 得到图片的全路径
                Uri uri = data.getData();
                // The crop is started through the same singleton instance.
                ImagePicker.getInstance().crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                String imageStr = bitmapToBase64(bitmap);
                if (imageStr == null) {
                    return;
                }
                // The whole Base64 string is written to the log.
                Log.i("ImagePicker", imageStr);
                sendBase64DataToJs(imageStr);
            }
        }
    }

    public void sendBase64DataToJs(final String data) {
        Log.i("ImagePicker", "send base64 data");
        AppActivity activity = (AppActivity) ImagePicker.activity;
        // The JS engine runs on the GL thread, so the evaluation is posted there instead of
        // running on the thread that delivered the result.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i("ImagePicker", "run gl thread");
                // The Base64 alphabet has no quotes or backslashes, so the data cannot end the
                // double-quoted literal early.
                Cocos2dxJavascriptJavaBridge.evalString("ImagePickerMgr.onBase64DataRec(\"" + data + "\");");
            }
        });
    }
}
