/*
 * Receives the result that the share API sends back to this activity and turns it into an
 * LGDouYinShareResult. It shows the result's message as a toast, reports an analytics event and
 * passes the result to the callback held by the ShareManager singleton. onCreate hands the
 * launching intent to the API, which then calls onResp or onErrorIntent. Both paths end in goBack,
 * which may start the activity named in the share DTO, clears ShareManager and finishes. The
 * callback and DTO must therefore be read before that clear.
 */
package com.ss.union.sdk.videoshare.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.event.EventReporter;
import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

public class BdEntryActivity extends FragmentActivity implements BDApiEventHandler {
    public static final String TAG = "BdEntryActivity";
    TiktokOpenApi tiktokApi;

    private EventReporter reporter = new EventReporter("Light_GAME");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tiktokApi = TikTokOpenApiFactory.create(this);
        // handleIntent dispatches to this activity's handler methods; onReq is left empty, so only
        // responses and unreadable intents have any effect.
        tiktokApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only responses of type 4 are handled, and they are cast to Share.Response; any other
        // type is ignored and the activity is not finished.
        if (baseResp.getType() == 4) {
            Share.Response response = (Share.Response) baseResp;
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(response.errorCode);
            ToastUtil.show(this, result.getErrMsg());

            reportShareResult(response.errorCode);

            // The result branches on the errno stored by setErrno: 0 goes to onSuc, and any other
            // code goes to onFail.
            if (result.getErrNo() == 0) {
                notifySuccess(result);
            } else {
                notifyFail(result);
            }
        }
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        LogUtil.d(TAG, "BdEntryActivity onErrorIntent");
        LGDouYinShareResult result = new LGDouYinShareResult();
        // An intent the API cannot read gets the fixed code -202. It is reported under the generic
        // other-error event before the failure is passed on.
        result.setErrno(-202);
        ToastUtil.show(this, result.getErrMsg());

        /*
         * 打点
         */
        reporter.report(this, "share_douyin_error_code", "douyin_error_other", result.getErrNo());
        notifyFail(result);
    }

    /**
     * A success event picks its key from the stored DTO's type and defaults to the video key when
     * no DTO is stored. A failure maps the code through CODE_TO_EVENT and falls back to the
     * generic other-error event when the code has no mapping.
     */
    private void reportShareResult(int errorCode) {
        if (errorCode == 0) {
            LGDouYinShareDTO dto = ShareManager.getInstance().getShareDto();
            String keyState = "douyin_share_type_video_success";
            if (dto != null) {
                keyState = dto.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success";
            }
            reporter.report(this, "share_douyin", keyState);
        } else {
            String shareEvent = EventReporter.DouYinErrorEvents.CODE_TO_EVENT.get(errorCode);
            if (TextUtils.isEmpty(shareEvent)) {
                shareEvent = "douyin_error_other";
            }
            reporter.report(this, "share_douyin_error_code", shareEvent, errorCode);
        }
    }

    private void notifyFail(LGDouYinShareResult result) {
        LGDouYinShareCallback shareCallback = ShareManager.getInstance().getShareCallback();
        if (shareCallback != null) {
            shareCallback.onFail(result);
        }
        goBack();
    }

    private void notifySuccess(LGDouYinShareResult result) {
        LGDouYinShareCallback shareCallback = ShareManager.getInstance().getShareCallback();
        if (shareCallback != null) {
            shareCallback.onSuc(result);
        }
        goBack();
    }

    /**
     * The return component is resolved in this app's own package. An exception while starting it
     * is only logged, so clearing ShareManager and finishing still run.
     */
    private void goBack() {
        LGDouYinShareDTO dto = ShareManager.getInstance().getShareDto();
        if (dto != null) {
            try {
                if (!TextUtils.isEmpty(dto.backClassName)) {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName(getPackageName(), dto.backClassName);
                    intent.setComponent(cn);
                    startActivity(intent);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "goback:" + e.getMessage());
            }
        }
        ShareManager.getInstance().clear();
        finish();
    }
}
