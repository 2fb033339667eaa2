// Stand-in for the game SDK's screen record result.
package com.ss.union.sdk.videoshare.result;

public class LGScreenRecordResult extends LGResult {
    public String recordFilePath;

    @Override
    String messageOf(int errNo) {
        switch (errNo) {
            case 0:
                return "录屏成功";
            case -2002:
                return "系统版本过低，不支持录屏";
            case -2004:
                return "没有获得录屏授权";
            case -2005:
                return "录屏超过最长时长";
            case -2006:
                return "存储空间不足";
            case -2007:
                return "录屏文件保存失败";
            case -2008:
                return "录屏时间过短，不足3秒";
            default:
                return "录屏失败，请稍后再试";
        }
    }
}
