// Stand-in for the game SDK's Douyin share result.
package com.ss.union.sdk.videoshare.result;

import com.bytedance.sdk.open.aweme.share.Share;

public class LGDouYinShareResult extends LGResult {
    public boolean stayInDouYin;

    @Override
    String messageOf(int errNo) {
        switch (errNo) {
            case 0:
                return "分享成功";
            case Share.ERROR_MEDIA_MISSING:
                return "分享的文件不存在";
            default:
                return "分享失败，请稍后再试";
        }
    }
}
