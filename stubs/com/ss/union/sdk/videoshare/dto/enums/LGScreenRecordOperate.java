// Stand-in for the game SDK's screen record operations.
package com.ss.union.sdk.videoshare.dto.enums;

public enum LGScreenRecordOperate {
    START, PAUSE, RESUME, STOP
}
