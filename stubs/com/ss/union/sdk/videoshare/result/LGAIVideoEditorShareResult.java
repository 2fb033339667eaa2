// Stand-in for the game SDK's AI video edit result.
package com.ss.union.sdk.videoshare.result;

public class LGAIVideoEditorShareResult extends LGResult {
    public String aiEditedVideoPath;
    public boolean stayInDouYin;

    @Override
    String messageOf(int errNo) {
        switch (errNo) {
            case 0:
                return "视频编辑成功";
            case -3001:
                return "视频时长不足3秒";
            case -3002:
                return "视频文件不存在或无法读取";
            case -3003:
                return "视频编辑出错";
            case -3004:
                return "视频合成失败";
            case -3005:
                return "没有存储权限";
            case -3006:
                return "存储卡不可用";
            default:
                return "视频编辑失败，请稍后再试";
        }
    }
}
