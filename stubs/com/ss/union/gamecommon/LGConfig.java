// Stand-in for the game SDK's configuration: keeps the values as given.
package com.ss.union.gamecommon;

public class LGConfig {
    public String appID;
    public String channel;
    public String appName;
    public boolean hasAudio;

    public static class Builder {
        private final LGConfig config = new LGConfig();

        public Builder appID(String appID) {
            config.appID = appID;
            return this;
        }

        public Builder mChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public LGConfig build() {
            return config;
        }
    }
}
