// Stand-in for the game SDK's AI video edit request.
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

public class LGAIVideoEditorShareDTO {
    public Activity activity;
    public String inputVideoPath;
    public boolean dyShareAfterEditedVideo;
    public String backClassName;
    public String dyMicroAppInfo;
}
