// Stand-in for the Pangle ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    String userID;
    String rewardName;

    public static class Builder {
        private final AdSlot adSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            adSlot.codeId = codeId;
            return this;
        }

        /**
         * Deep link, image size and orientation are dropped here, unlike the Pangle builder, which
         * records them.
         */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            adSlot.rewardName = rewardName;
            return this;
        }

        public Builder setUserID(String userID) {
            adSlot.userID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return adSlot;
        }
    }
}
