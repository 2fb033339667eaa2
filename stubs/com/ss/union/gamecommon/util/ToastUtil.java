// Stand-in for the game SDK's other name of its toast helper.
package com.ss.union.gamecommon.util;

public class ToastUtil extends ToastUtils {
}
