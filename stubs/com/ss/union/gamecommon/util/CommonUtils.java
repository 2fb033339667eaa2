// Stand-in for the game SDK's common helpers.
package com.ss.union.gamecommon.util;

import android.os.Environment;

import java.util.Random;

public class CommonUtils {
    private static final Random random = new Random();

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }
}
