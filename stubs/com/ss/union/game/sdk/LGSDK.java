// Stand-in for the game SDK's entry point: keeps the config, hands the video calls to
// ShareManager and shows the cross-promotion icon as a plain placeholder view.
package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

public class LGSDK {
    private static final int ICON_SIZE = 96;
    private static View promotionIcon;

    public static void init(Context context, LGConfig config) {
        SdkManager.getInstance().config = config;
        Log.i("LGSDK", "init appID:" + config.appID + " channel:" + config.channel + " appName:" + config.appName);
    }

    public static void douYinShare(LGDouYinShareCallback callback, LGDouYinShareDTO dto) {
        ShareManager.getInstance().share(callback, dto);
    }

    public static void aiEditorVideoShare(LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback callback) {
        ShareManager.getInstance().aiEditorVideoShare(dto, callback);
    }

    public static LGScreenRecordResult checkSupScreenReocrd(Context context) {
        return ShareManager.getInstance().checkSupScreenRecord(context);
    }

    public static void screenRecordOperate(Activity activity, LGScreenRecordOperate operate, LGScreenRecordCallback callback) {
        ShareManager.getInstance().screenRecordOperate(activity, operate, callback);
    }

    public static void create(Activity activity, int x, int y) {
        destroy();
        promotionIcon = new View(activity);
        promotionIcon.setBackgroundColor(Color.rgb(255, 140, 0));
        promotionIcon.setX(x);
        promotionIcon.setY(y);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(promotionIcon,
                new FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE));
    }

    public static void destroy() {
        if (promotionIcon != null && promotionIcon.getParent() != null) {
            ((ViewGroup) promotionIcon.getParent()).removeView(promotionIcon);
        }
        promotionIcon = null;
    }
}
