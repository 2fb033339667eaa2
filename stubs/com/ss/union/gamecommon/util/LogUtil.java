// Stand-in for the game SDK's other name of its logger.
package com.ss.union.gamecommon.util;

public class LogUtil extends Logger {
}
