// Stand-in for the Douyin open SDK's share request and answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static final int TYPE_SHARE = 4;
    /** The answer's error code when a shared file does not exist. */
    public static final int ERROR_MEDIA_MISSING = -3;

    public static class Request extends BaseReq {
        public ArrayList<String> mediaPaths = new ArrayList<>();
        /** The activity that receives the answer. */
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return TYPE_SHARE;
        }
    }
}
