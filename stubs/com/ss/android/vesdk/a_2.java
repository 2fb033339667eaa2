// Stand-in for the video editor SDK's clip rotations.
package com.ss.android.vesdk;

public enum a_2 {
    ROTATE_NONE
}
