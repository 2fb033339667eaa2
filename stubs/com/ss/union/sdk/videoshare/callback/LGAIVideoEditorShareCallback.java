// Stand-in for the game SDK's AI video edit callback.
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

public interface LGAIVideoEditorShareCallback {
    void onFail(LGAIVideoEditorShareResult result);

    void onSuc(LGAIVideoEditorShareResult result);

    void onEditingProgress(int currentProgress);
}
