// Stand-in for the video editor SDK's encode settings.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    int width;
    int height;
    int fps;
    int gopSeconds;
    boolean hasAudio;

    @Override
    public String toString() {
        return width + "x" + height + " fps:" + fps + " gop:" + gopSeconds + " audio:" + hasAudio;
    }

    /** Builder. */
    public static class a {
        private final VEVideoEncodeSettings settings = new VEVideoEncodeSettings();

        public a(int usage) {
        }

        public a a(int width, int height) {
            settings.width = width;
            settings.height = height;
            return this;
        }

        public a a(int fps) {
            settings.fps = fps;
            return this;
        }

        public a b(int gopSeconds) {
            settings.gopSeconds = gopSeconds;
            return this;
        }

        public a b(boolean hasAudio) {
            settings.hasAudio = hasAudio;
            return this;
        }

        public VEVideoEncodeSettings a() {
            return settings;
        }
    }
}
