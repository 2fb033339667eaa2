// Stand-in for the game SDK's Douyin share request.
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class LGDouYinShareDTO {
    public enum Type {
        VIDEO, IMAGE
    }

    public Type type = Type.VIDEO;
    public Activity activity;
    public String backClassName;
    public String dyMicroAppInfo;
    public ArrayList<String> pathList = new ArrayList<>();

    /**
     * The folder for files made to be shared, with a trailing separator.
     */
    public static String getShareFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ttgame/share");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
