// Stand-in for the Douyin open SDK's answer base.
package com.bytedance.sdk.account.common.model;

public abstract class BaseResp {
    public int errorCode;

    public abstract int getType();
}
