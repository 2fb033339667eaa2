// Stand-in for the game SDK's screen record callback.
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

public interface LGScreenRecordCallback {
    void onFail(LGScreenRecordResult result);

    void onSuc(LGScreenRecordResult result);
}
