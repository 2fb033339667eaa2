// Stand-in for the game SDK's Douyin share callback.
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.util.ArrayList;

public interface LGDouYinShareCallback {
    void onSaveAlbum(ArrayList<String> mediaPathList);

    void onFail(LGDouYinShareResult result);

    void onSuc(LGDouYinShareResult result);
}
