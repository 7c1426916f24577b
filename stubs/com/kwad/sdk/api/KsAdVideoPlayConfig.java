// Stand-in for the Kuaishou ad SDK's KsAdVideoPlayConfig: how an ad's video plays.
package com.kwad.sdk.api;

/**
 * Whether an ad's video has sound and whether it starts by itself without wifi.
 */
public class KsAdVideoPlayConfig {
    public boolean videoSoundEnable;
    public boolean dataFlowAutoStart;

    public static class Builder {
        private final KsAdVideoPlayConfig config = new KsAdVideoPlayConfig();

        public Builder videoSoundEnable(boolean videoSoundEnable) {
            config.videoSoundEnable = videoSoundEnable;
            return this;
        }

        public Builder dataFlowAutoStart(boolean dataFlowAutoStart) {
            config.dataFlowAutoStart = dataFlowAutoStart;
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return config;
        }
    }
}
